package net.fennefen.mykeyguard.constants;

/**
 * 网络请求常量（URL）
 */
public class NetWorkConstant {

    /**
     * 基础网址
     */
    public static final String HOST = System.getProperty("mykeyguard.host", "https://api.server.example");

    /**
     * 获取登录用户信息
     */
    public static final String GET_PERSONINFO = HOST + "/api/market/info";

    /**
     * 获取用户任务排名
     */
    public static final String GET_USER_RANK = HOST + "/api/rank/user/";


    /**
     * 获取用户好友排名
     */
    public static final String GET_FRIEND_RANK = HOST + "/api/rank/friend/";

    /**
     * 获取用户总任务排名
     */
    public static final String GET_TOTAL_RANK = HOST + "/api/rank/total/";

    /**
     * 获取指定名字的省份
     */
    public static final String GET_PROVINCE = HOST + "/api/position/province/";

    /**
     * 获取指定省份下的城市
     */
    public static final String GET_CITIES = HOST + "/api/position/cities/";

    /**
     * 获取指定城市的高中
     */
    public static final String GET_HIGHSCHOOLS = HOST + "/api/position/highschools/";

    /**
     * 获取指定省份下的大学
     */
    public static final String GET_UNIVERSITIES = HOST + "/api/position/universities/";

    /**
     * 获取指定大学下的学院
     */
    public static final String GET_COLLEGES = HOST + "/api/position/colleges/";

    /**
     * 获取指定id用户的信息
     */
    public static final String GET_USER_INFO = HOST + "/api/user/info/";

    /**
     * 获取好友匹配页用户信息
     */
    public static final String GET_FRIEND_MATCH = HOST + "/api/friend";

    /**
     * 获取软件使用时间
     */
    public static final String GET_APP_TIME = HOST + "/api/time/app";

    /**
     * 获取锁屏时长
     */
    public static final String GET_LOCK_TIME = HOST + "/api/time/lock";

    /**
     * 获取剩余解锁次数
     */
    public static final String GET_UNLOCK_LEFT = HOST + "/api/user/unlock";

    /**
     * 获取当前用户信息
     */
    public static final String GET_USER_PROFILE = HOST + "/api/user/profile";

    /**
     * 获取指定人的信息
     */
    public static final String GET_SPECIFIC_USER_PROFILE = HOST + "/api/user/profile/";

    /**
     * 获取总任务列表
     */
    public static final String GET_TASK = HOST + "/api/task/";

    /**
     * 获取是否签到
     */
    public static final String GET_ISSIGN = HOST + "/api/market/sign";

    /**
     * 获取市场消息
     */
    public static final String GET_MARKET_NEW = HOST + "/api/market/new";

    /**
     * 获取是否邀请
     */
    public static final String GET_INVITE = HOST + "/api/market/invite";

    /**
     * 获取是否投票
     */
    public static final String GET_VOTE = HOST + "/api/market/vote";

    /**
     * 记录软件使用时间
     */
    public static final String SUBMIT_APP_TIME_POST = HOST + "/api/time/app";

    /**
     * 记录锁屏时长
     */
    public static final String SUBMIT_LOCK_TIME_POST = HOST + "/api/time/lock";

    /**
     * 记录任务已使用时长
     */
    public static final String SUBMIT_TASK_TIME_POST = HOST + "/api/market/savedtime";

    /**
     * 上传数据/留言/反馈
     */
    public static final String SUBMIT_SEND_MESSAGE_POST = HOST + "/api/message";

    /**
     * 提交好友配对申请
     */
    public static final String SUBMIT_FRIEND_MATCH_PUT = HOST + "/api/friend";

    /**
     * 修改个人信息
     */
    public static final String SUBMIT_UPDATE_USER_PROFILE_PUT = HOST + "/api/user/profile";

    /**
     * 用户登出
     */
    public static final String SUBMIT_USER_LOGOUT_PUT = HOST + "/api/user/logout";

    /**
     * 登录数据提交
     */
    public static final String SUBMIT_USER_LOGIN_POST = HOST + "/api/user/u/login";

    /**
     * 上传用户头像
     */
    public static final String SUBMIT_UPLOAD_USER_AVATAR_POST = HOST + "/api/user/u/avatar";

    /**
     * 用户验证码发送
     */
    public static final String POST_GETVERIFICATIONCODE = HOST + "/api/user/u/sendsms";

    /**
     * 发送自己的邀请码
     */
    public static final String POST_INVITEDCODE = HOST + "/api/market/invite/";

    /**
     * 签到的签到
     */
    public static final String POST_SIGN = HOST + "/api/market/sign";

    /**
     * 记录投票
     */
    public static final String POST_VOTE = HOST + "/api/market/vote";

    /**
     * 上传任务
     */
    public static final String SUBMIT_UPLOAD_TASK_POST = HOST + "/api/task";

    /**
     * 商城的地址
     */
    public static final String WEBVIEW_MALL = HOST + "/static/market/?v=" + AppConstant.CURRENT_VERSION;

    /**
     * 文件传输的名称
     */
    public static final String NET_POST_AVATAR = "image";

    /**
     * 用户记录阅读消息
     */
    public static final String SUBMIT_MARK_MESSAGE_PUT = HOST + "/api/message/";

    /**
     * 获取用户留言内容
     */
    public static final String GET_MESSAGE = HOST + "/api/message";

    /**
     * 用户删除留言
     */
    public static final String SUBMIT_MESSAGE_DELETE = HOST + "/api/message/";

    /**
     * 提交解锁请求 POST
     */
    public static final String SUBMIT_UNLOCK_POST = HOST + "/api/user/unlock";
}

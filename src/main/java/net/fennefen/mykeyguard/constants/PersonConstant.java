/*
 * Lookup tables for profile fields: two sexes, 31 province names, six level titles, and a tag list
 * that the static block fills once. SEXS and PROVINCES are final references, LV_NAME and TAG_LIST
 * are not, and all of them stay mutable and shared.
 */
package net.fennefen.mykeyguard.constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人信息
 */
public class PersonConstant {

    /**
     * 表示性别
     */
    public static final String[] SEXS = {"男","女"};

    /**
     * 表示省份
     */

    public static final String[] PROVINCES = {"安徽","甘肃","福建","四川","宁夏","广西","广东","贵州","江西",
            "河南","湖南","陕西","山西","山东","新疆","辽宁","浙江","吉林","黑龙江","内蒙古","云南","江苏",
            "重庆","天津","西藏","青海","湖北","海南","河北","上海","北京"};

    /**
     * 标识等级
     */

    public static String[] LV_NAME = new String[]{"拾光小白","拾光书童","拾光秀才","拾光举人","拾光进士", "拾光状元"};

    /**
     * 用户标签tag
     */

    public static List<String> TAG_LIST = new ArrayList<String>();
    static {
        // When the class loads, the tags are appended in this order, so positions 0 to 8 of
        // TAG_LIST follow this sequence.
        TAG_LIST.add("中考战士");
        TAG_LIST.add("高考战士");
        TAG_LIST.add("大学狗");
        TAG_LIST.add("大一小鲜肉");
        TAG_LIST.add("考研狗");
        TAG_LIST.add("江湖硕士");
        TAG_LIST.add("职场侠客");
        TAG_LIST.add("四级小战士");
        TAG_LIST.add("六级小战士");
    }
}

/*
 * Supplies the shared display options for Universal Image Loader and handles avatar changes.
 * startPickPhoto opens the gallery under REQUEST_PICK_PHOTO, and the caller's onActivityResult
 * passes the reply to handleOnActivityResult. That method decodes the picked image at reduced
 * size, saves it as a JPEG at resultPath and uploads it. When the reply succeeds, the returned URL
 * is stored under temp_userheadurl and shown in the given CircleImageView.
 */
package net.fennefen.mykeyguard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.widgets.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 图片加载配置与头像选择、上传
 */
public class ImageUtil {

    /**
     * 选图的请求码, 避开 PersonEditActivity 的 0~2
     */
    public static final int REQUEST_PICK_PHOTO = 100;

    // 头像保存的最大边长
    private static final int AVATAR_SIZE = 400;

    /**
     * Built on the first getOptions call and reused afterwards; App passes it to ImageLoader as
     * the default.
     */
    private static DisplayImageOptions options;

    public static DisplayImageOptions getOptions() {
        if (options == null) {
            // Memory and disk caching avoid fetching images again, EXIF orientation is applied,
            // and RGB_565 uses two bytes per pixel instead of four.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

    /**
     * 图片文件夹
     */
    public static String getImageFolderPath(Context context) {
        File folder;
        // Falls back to the app's private cache directory when the SD card is not usable.
        if (SDCardUtil.sdcardIsValid()) {
            folder = SDCardUtil.createSDCardDir(SDCardUtil.SDCARD_ROOT_PATH + SDCardUtil.IMAGE_CACHE);
        } else {
            folder = new File(context.getCacheDir(), SDCardUtil.IMAGE_CACHE);
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * 从相册选一张图
     */
    public static void startPickPhoto(Activity activity, ArrayList<String> imageList, int maxCount, boolean showCamera) {
        // ACTION_PICK on the external images URI returns the picked image's content Uri in the
        // result's data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * 选图返回后: 保存到 resultPath, 上传为头像, 把返回的地址存为 temp_userheadurl 并显示
     */
    public static void handleOnActivityResult(final Activity activity, int requestCode, int resultCode, Intent data,
                                              ArrayList<String> imageList, String resultPath, final CircleImageView view) {
        // Replies for other request codes, cancelled picks and empty results are ignored, so the
        // caller can forward every result here.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        Uri uri = data.getData();
        if (uri != null) {
            bitmap = decodeUri(activity, uri);
        }
        // A failed decode or save stops here with a toast and leaves imageList untouched.
        if (bitmap == null || !saveBitmap(bitmap, resultPath)) {
            Toast.makeText(activity, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // imageList ends with exactly one entry, the path of the saved file.
        imageList.clear();
        imageList.add(resultPath);
        uploadAvatar(activity, new File(resultPath), view);
    }

    private static Bitmap decodeUri(Context context, Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            // The bounds pass uses up this stream, so it is closed and a fresh stream is opened
            // for the real decode.
            in.close();
            // Both sides stay at or above 400 where the source allows: 1600x1200 gives 2 and
            // decodes to 800x600, because 4 would bring the height down to 300.
            opts.inSampleSize = BitMapUtil.calculateInSampleSize(opts, AVATAR_SIZE, AVATAR_SIZE);
            opts.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Saves as JPEG at quality 90 and returns the result of compress, so false here makes
            // the caller show the read-failure toast.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static void uploadAvatar(final Activity activity, File file, final CircleImageView view) {
        // The dialog is hidden in onFinished, which xUtils calls after success, error and cancel
        // alike, so it closes on every outcome.
        final ProgressDialogUtil progressDialogUtil = new ProgressDialogUtil(activity);
        progressDialogUtil.show("头像上传中...");
        RequestParams params = new RequestParams(NetWorkConstant.SUBMIT_UPLOAD_USER_AVATAR_POST);
        params.addBodyParameter(NetWorkConstant.NET_POST_AVATAR, file);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A negative code means the upload was refused; a reply that is not JSON, or
                    // that lacks code or data, lands in the JSONException branch with the same
                    // toast.
                    if (json.getInt("code") < 0) {
                        Toast.makeText(activity, "头像上传失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String url = json.getString("data");
                    ShareProUtil.getInstance(activity).putValue("temp_userheadurl", url);
                    ImageLoader.getInstance().displayImage(url, view, getOptions());
                } catch (JSONException e) {
                    Toast.makeText(activity, "头像上传失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(activity, "网络出错，请检查你的网络设置后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                progressDialogUtil.hide();
            }
        });
    }
}

/*
 * Manages a folder tree under the app's directory on external storage. Loading the class creates
 * the root and its image_cache, update, voice and log subfolders. The other methods create, write,
 * read and delete files there. Methods that take a root and a relative path join the two directly,
 * so the root must end with a separator, as SDCARD_ROOT_PATH does. Write and read first check that
 * storage is mounted, and they report problems through Toast messages and return values rather
 * than exceptions.
 */
package net.fennefen.mykeyguard.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtil {

	public static final String SHIGUANG_PATH = "Android/data/net.fennefen.mykeyguard/files";
	// 根目录
	public static final String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ SHIGUANG_PATH
			+ File.separator;
	// 图片缓存
	public static final String IMAGE_CACHE = "image_cache" + File.separator;
	// 版本下载
	public static final String UPDATE = "update" + File.separator;
	// 语音消息缓存
	public static final String VOICE = "voice" + File.separator;
	// 日志
	public static final String LOG = "log" + File.separator;

	static {
		// 构造静态文件夹
		createSDCardDir(SDCARD_ROOT_PATH);
		createSDCardDir(SDCARD_ROOT_PATH + IMAGE_CACHE);
		createSDCardDir(SDCARD_ROOT_PATH + UPDATE);
		createSDCardDir(SDCARD_ROOT_PATH + VOICE);
		createSDCardDir(SDCARD_ROOT_PATH + LOG);
	}

	// 判断 SDCard 是否挂载
	public static boolean sdcardIsValid() {
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	// 创建 SDCard 下面的文件夹
	public static File createSDCardDir(String fileDir) {
		// mkdirs() also creates missing parents. Its result is ignored, so the File comes back
		// whether or not the folder now exists.
		File file = new File(fileDir);
		// mkdirs()创建文件夹
		file.mkdirs();
		return file;
	}

	// 创建 SDCard 下面的文件
	public static File createSDCardFile(String sdCardRootPath,
			String fileAbsolutePath) {
		// A failure to create the file is swallowed, so the returned File may not exist on disk.
		File file = new File(sdCardRootPath + fileAbsolutePath);
		try {
			// 在指定的文件夹中创建文件
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	// 写文件到 SD 卡
	public static boolean write2SDCard(Context context, String sdCardRootPath,
			String fileAbsolutePath, byte[] data) {
		boolean flag = false;
		if (!sdcardIsValid()) {
			Toast.makeText(context, "SD卡不存在!", Toast.LENGTH_LONG).show();
		} else {
			File file = new File(sdCardRootPath + fileAbsolutePath);
			// Existing files are never overwritten; in that case a toast is shown and the method
			// returns false. It returns true only after the data is written and flushed, and any
			// IOException leaves false.
			if (!file.exists()) {
				BufferedOutputStream bos = null;
				try {
					file.createNewFile();
					bos = new BufferedOutputStream(new FileOutputStream(file));
					bos.write(data);
					bos.flush();
					flag = true;
				} catch (IOException e) {
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
						}
					}

				}
			} else {
				Toast.makeText(context, "文件已经存在!", Toast.LENGTH_LONG).show();
			}
		}
		return flag;
	}

	// 读取 SD 卡内容
	public static int readSDCard(Context context, String sdCardRootPath,
			String fileAbsolutePath, byte[] data) {
		int len = 0;
		// 先判断SD卡是否存在
		if (!sdcardIsValid()) {
			Toast.makeText(context, "SD卡不存在!", Toast.LENGTH_LONG).show();
		} else {
			File file = new File(sdCardRootPath + fileAbsolutePath);
			// 文件不存在就提示
			if (!file.exists()) {
				Toast.makeText(context, "文件不存在!", Toast.LENGTH_LONG).show();
			} else {
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(new FileInputStream(file));
					// Makes a single read of at most data.length bytes and returns the count. The
					// count stays 0 when storage or the file is missing or the read throws, and is
					// -1 for an empty file.
					len = bis.read(data, 0, data.length);
				} catch (IOException e) {
				} finally {
					if (bis != null) {
						try {
							// 资源释放
							bis.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return len;
	}

	// 删除 SDCard 上的文件夹
	public static boolean deleteDir(String sdCardRootPath,
			String fileAbsolutePath) {
		File file = new File(sdCardRootPath + fileAbsolutePath);
		// 从 SD 卡中删除文件夹
		return delDir(file);
	}

	// 递归删除文件夹及其内容
	public static boolean delDir(File file) {
		// Returns false for null, for missing paths and for plain files. Child deletions are not
		// checked, and the final delete of the folder fails if anything is left inside it.
		if (null == file || !file.exists() || file.isFile()) {
			return false;
		}

		for (File child : file.listFiles()) {
			if (child.isFile()) {
				child.delete();
			} else if (child.isDirectory()) {
				delDir(child);
			}
		}

		return file.delete();

	}

	// 删除文件
	public static boolean deleteFile(String sdCardRootPath,
			String fileAbsolutePath) {
		File file = new File(sdCardRootPath + fileAbsolutePath);
		// Folders are refused. For a missing file, File.delete() returns false.
		if (file.isDirectory()) {
			return false;
		}
		return file.delete();
	}
}

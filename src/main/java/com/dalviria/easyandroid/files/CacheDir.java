/*
 * Resolves named subdirectories of the app's external files directory, falling back to internal
 * storage, and keeps small string caches in them. Each cached value is written to a file named by
 * the MD5 hex of its key under the "data" directory. A read returns the value only while the
 * file's last-modified time is within the given age in seconds, and deletes the file otherwise.
 * The clear and trim methods hand a directory to FileUtil.deleteExpired, which removes files older
 * than the age.
 */
package com.dalviria.easyandroid.files;

import android.content.Context;
import android.os.Environment;

import com.dalviria.easyandroid.util.encryption.Md5Utils;

import java.io.File;

/**
 * 缓存文件管理单位类
 */
public class CacheDir {

    /**
     * Age in seconds that clearCache keeps: 24 × 3600.
     */
    private static int oneDaySeconds = 86400;
    /**
     * Default age for readCache is 600 seconds, so entries older than ten minutes are treated as
     * absent.
     */
    private static int defaultMaxAge = 10 * 60;

    /**
     * 清理缓存，
     * 默认只保留24小时之内的
     *
     * @param context context
     */
    public static void clearCache(Context context) {
        String rootDir = getRootDir(context);
        trimDir(context, rootDir, oneDaySeconds);
    }

    /**
     * 清理缓存
     *
     * @param context context
     * @param maxAge  保留多久的内容（s）
     */
    public static void clearCacheWithin(Context context, int maxAge) {
        String rootDir = getRootDir(context);
        trimDir(context, rootDir, maxAge);
    }

    /**
     * 清理空间
     *
     * @param dir    需要清理的目录
     * @param maxAge 仅保留多久的内容（s）
     */
    public static void trimDir(Context context, String dir, int maxAge) {
        // A maxAge of zero or less makes deleteExpired remove every file under dir, not only old
        // ones; directories it empties, dir included, go as well.
        FileUtil.deleteExpired(context, new File(dir), maxAge);
    }


    public static String getApkDir(Context context) {
        return getDir(context, "apk");
    }

    public static String getDataDir(Context context) {
        return getDir(context, "data");
    }

    public static String getRootDir(Context context) {
        return getDir(context, "");
    }

    public static String getDir(Context context, String dir) {
        File externalCacheDir = context.getExternalFilesDir(dir);
        String cacheDir;
        // External storage is used only when it is mounted and the platform returned a directory;
        // every getter goes through here, so the path returned has already been created.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && externalCacheDir != null) {
            cacheDir = externalCacheDir.getAbsolutePath();
        } else {
            // The fallback does not append dir, so in this case every getter returns the same
            // internal files path.
            cacheDir = context.getFilesDir().getAbsolutePath();
        }
        FileUtil.ensureDir(context, new File(cacheDir));
        return cacheDir;
    }

    /**
     * 将url的内容作为MD5文件名
     *
     * @param path url
     * @return 文件名
     */
    public static String md5Name(String path) {
        // A null key gives null, which the concatenation in writeCacheFile turns into a file named
        // "null".
        return null != path ? Md5Utils.md5Hex(path) : null;
    }

    /**
     * 获取file目录
     *
     * @param context context
     * @return string
     */
    public static String getFileDir(Context context) {
        return getDir(context, "file");
    }

    /**
     * 获取img目录
     *
     * @param context context
     * @return string
     */
    public static String getImgDir(Context context) {
        return getDir(context, "img");
    }

    /**
     * 获取.img目录
     *
     * @param context context
     * @return string
     */
    public static String getDotImgDir(Context context) {
        return getDir(context, ".img");
    }

    /**
     * 获取tmp目录
     *
     * @param context context
     * @return string
     */
    public static String getTmpDir(Context context) {
        return getDir(context, "tmp");
    }


    /**
     * 读取缓存数据
     *
     * @param context context
     * @param key     key
     * @return 字符流
     */
    public static String readCache(Context context, String key) {
        return readCacheFile(context, getDataDir(context), key, defaultMaxAge);
    }

    /**
     * 读取有效时间内的缓存数据
     *
     * @param context context
     * @param key     key
     * @param maxAge  最多保留多少时长以内的
     * @return 字符流
     */
    public static String readCacheWithin(Context context, String key, int maxAge) {
        return readCacheFile(context, getDataDir(context), key, maxAge);
    }

    public static String readCacheFile(Context context, String root, String key, int maxAge) {
        String result = null;
        // A null key or a non-positive maxAge returns null without touching the disk; a directory
        // with the hashed name is ignored too.
        if (key != null && maxAge > 0) {
            File file2 = new File(root + File.separator + md5Name(key));
            if (file2.exists()) {
                if (file2.isFile()) {
                    long t =
                            System.currentTimeMillis() - file2.lastModified();
                    // The age is in milliseconds: with maxAge 600, a file 600000 ms old is read
                    // and one 600001 ms old is deleted; a negative age (modified time in the
                    // future) also counts as expired.
                    if (t >= 0 && t <= maxAge * 1000L) {
                        result = FileUtil.readFile(context, file2);
                    } else {
                        // With -1, deleteExpired removes the file regardless of its age.
                        FileUtil.deleteExpired(context, file2, -1);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将内容缓存到本地文件
     */
    public static void writeCache(Context context, String key, String content) {
        writeCacheFile(context, getDataDir(context), key, content);
    }

    public static void writeCacheFile(Context context, String root, String key, String content) {
        // Writing resets the file's modified time, which restarts its age for readCacheFile.
        FileUtil.writeFile(context, content, new File(root + File.separator + md5Name(key)));
    }
}

/*
 * Static file helpers for copying and reading packaged assets, reading and writing text files,
 * deleting by age, measuring and formatting sizes, and looking up MIME types for view intents. I/O
 * failures are caught and logged through LogUtils, so callers see false, null or an empty string
 * rather than exceptions. copyAsset and readAsset first check assetExists, which lists the asset's
 * parent directory. copyAsset and writeFile call ensureDir to create missing parent directories
 * before they create the target file.
 */
package com.dalviria.easyandroid.files;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dalviria.easyandroid.common.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 实用工具集合
 */
public class FileUtil {
    /**
     * Appended after every line read by readAsset and readFile, so their result ends with a
     * separator even when the source's last line had none.
     */
    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * 复制某个asset文件到指定路径（sdcard）
     *
     * @param context  context
     * @param sOldFile asset路径
     * @param sNewFile 目标路径
     * @return success ?
     */
    public static boolean copyAsset(Context context, String sOldFile, String sNewFile) {
        // A missing asset returns false without creating the target.
        if (assetExists(context, sOldFile)) {
            try {
                File f = new File(sNewFile);
                if (!f.exists()) {
                    ensureDir(context, f.getParentFile());
                    // An existing target is not recreated; the FileOutputStream below truncates it
                    // before writing.
                    f.createNewFile();
                }
                int byteRead;
                InputStream inStream = context.getAssets().open(sOldFile);
                FileOutputStream fs = new FileOutputStream(f);
                byte[] buffer = new byte[4 * 1024];

                // Copies in 4 KiB chunks; read returns -1 at end of stream, and only the byte
                // count it reported is written.
                while ((byteRead = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }
                fs.flush();
                fs.close();
                inStream.close();
                return true;
            } catch (IOException e) {
                LogUtils.error(e, e.getMessage());
            }
        }
        return false;
    }

    /**
     * 删除本地文件
     *
     * @param context context
     * @param file    文件
     * @param maxAge  大于这个时间的都清除
     */
    public static void deleteExpired(Context context, File file, int maxAge) {
        // Each recursive call has its own try, so a failure on one entry is logged and the
        // parent's loop goes on with the sibling entries.
        try {
            if (file != null) {
                // Children are handled before the directory itself; File.delete fails on a
                // non-empty directory, so a directory survives whenever any file inside it was
                // kept.
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        deleteExpired(context, files[i], maxAge);
                    }
                    file.delete();
                } else if (file.isFile()) {
                    // maxAge is in seconds and the age in milliseconds: with maxAge 86400 a file
                    // is removed once it is more than 86400000 ms old. Zero or a negative maxAge
                    // removes it unconditionally.
                    if (maxAge <= 0 || (maxAge > 0 && System.currentTimeMillis() - file.lastModified() > maxAge * 1000L)) {
                        LogUtils.debug("delete file " + file.getAbsolutePath());
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
    }

    /**
     * 获取文件大小
     *
     * @param file 文件
     * @return 若是文件目录，计算总大小
     */
    public static long sizeOf(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                // A plain file's own length is returned directly, without summing.
                return file.length();
            } else {
                try {
                    // Nested directories are summed recursively; if listing fails, the exception
                    // is logged and the total gathered so far is returned.
                    for (File f : file.listFiles()) {
                        size += f.isDirectory() ? sizeOf(f) : f.length();
                    }
                } catch (Exception e) {
                    LogUtils.error(e, e.getMessage());
                }
            }
        }
        return size;
    }

    /**
     * open file intent
     *
     * @param context context
     * @param file    file
     * @return intent
     */
    public static Intent openFileIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentFiles.setDataAndType(context, intent, getMimeType(file), file, true);
        return intent;
    }


    /**
     * 可读的文件大小
     *
     * @param fileSize 大小
     * @return string
     */
    public static String readableSize(long fileSize) {
        String fileSizeString;

        // Picks the largest unit the size reaches: 1073741824 is 1024³ bytes (GB), 1048576 is
        // 1024² (MB), and 1024 is KB.
        if (fileSize >= 1073741824L) {
            float f = (float) fileSize / (float) 1073741824L;
            String f2 = String.valueOf(f);
            int dotIndex = f2.indexOf(".");
            // Pads with zeros and cuts two characters after the decimal point, which truncates
            // rather than rounds: 1536 bytes gives 1.5, then "1.5000", then "1.50KB"; 2047 bytes
            // gives 1.999…, then "1.99KB".
            fileSizeString = (f + "000").substring(0, dotIndex + 3) + "GB";
        } else if (fileSize >= 1048576L) {
            float f = (float) fileSize / (float) 1048576L;
            String f2 = String.valueOf(f);
            int dotIndex = f2.indexOf(".");
            fileSizeString = (f + "000").substring(0, dotIndex + 3) + "MB";
        } else if (fileSize >= 1024L) {
            float f = (float) fileSize / (float) 1024L;
            String f2 = String.valueOf(f);
            int dotIndex = f2.indexOf(".");
            fileSizeString = (f + "000").substring(0, dotIndex + 3) + "KB";
        } else if (fileSize < 1024L) {
            fileSizeString = fileSize + "B";
        } else {
            fileSizeString = "";
        }
        return fileSizeString;
    }

    /**
     * 获取文件MimeType
     *
     * @return the MIME type that should be used for this file
     */
    public static String getMimeType(File file) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String filename = file.getName();
        // The extension is the text after the last dot, so "a.tar.gz" gives "gz"; a name without a
        // dot is looked up whole. getMimeTypeFromExtension returns null for an unknown extension.
        String fileEnds = filename.contains(".") ? filename.substring(filename.lastIndexOf(".") + 1) : filename;
        String mimeType = myMime.getMimeTypeFromExtension(fileEnds);
        return mimeType;
    }


    /**
     * 判断Asset文件是否存在
     */
    public static boolean assetExists(Context context, String s) {
        // A path with a slash after its first character lists its parent directory and looks for
        // the last segment: "fonts/a.ttf" lists "fonts" and matches "a.ttf".
        if (!TextUtils.isEmpty(s) && s.indexOf("/") > 0) {
            String fName = s.substring(s.lastIndexOf("/") + 1);
            String dir = s.substring(0, s.lastIndexOf("/"));
            try {
                String[] names = context.getAssets().list(dir);
                for (int i = 0; names != null && i < names.length; i++) {
                    // Only the requested name is trimmed; listed names must equal it exactly.
                    if (names[i].equals(fName.trim())) {
                        return true;
                    }
                }
            } catch (IOException e) {
                LogUtils.error(e, e.getMessage());
            }
        }

        // A name with no slash is looked up in the asset root; a path starting with "/" fits
        // neither branch and gives false.
        if (!TextUtils.isEmpty(s) && !s.contains("/")) {
            try {
                String[] names = context.getAssets().list("");
                for (int i = 0; names != null && i < names.length; i++) {
                    if (names[i].equals(s.trim())) {
                        return true;
                    }
                }
            } catch (IOException e) {
                LogUtils.error(e, e.getMessage());
            }
        }
        return false;
    }

    public static void ensureDir(Context context, File dirFile) {
        if (dirFile != null) {
            // Walks up to the first existing ancestor, then creates the missing levels from the
            // top down.
            if (!dirFile.getParentFile().exists()) {
                ensureDir(context, dirFile.getParentFile());
            }
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
    }

    /**
     * 读取asset文件为字符串
     *
     * @param context
     * @param fileName
     * @return string
     */
    public static String readAsset(Context context, String fileName) {
        StringBuilder content = new StringBuilder();
        if (assetExists(context, fileName)) {
            try {
                InputStream fis = context.getAssets().open(fileName);
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String bufLine;
                while ((bufLine = reader.readLine()) != null) {
                    content.append(bufLine).append(lineSeparator);
                }
                reader.close();
                fis.close();
            } catch (IOException e) {
                LogUtils.error(e, e.getMessage());
            }
        }
        return content.toString();
    }

    /**
     * 读取文件内容，并以字符串形式返回
     *
     * @param context context
     * @param file    文件
     * @return 字符串
     */
    public static String readFile(Context context, File file) {
        try {
            if (file.exists()) {
                StringBuilder result = new StringBuilder();
                FileInputStream inputStream = new FileInputStream(file);
                // No charset is given, so the file is decoded with the platform default.
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String str;
                while ((str = br.readLine()) != null) {
                    result.append(str).append(lineSeparator);
                }
                br.close();
                inputStream.close();
                return result.toString();
            }
        } catch (IOException e) {
            LogUtils.error(e, e.getMessage());
        }
        // Unlike readAsset, a missing file or a read error gives null here.
        return null;
    }

    public static boolean writeFile(Context context, String content, File file) {
        try {
            // 如果文件不存在就创建一个
            if (!file.exists()) {
                ensureDir(context, file.getParentFile());
                file.createNewFile();
            }
            // FileWriter replaces any existing content; nothing is appended.
            FileWriter fw = new FileWriter(file);
            fw.write(content);
            fw.close();
            return true;
        } catch (IOException e) {
            LogUtils.error(e, e.getMessage());
        }
        return false;
    }


}

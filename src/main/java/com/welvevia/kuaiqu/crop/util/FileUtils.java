/*
 * Deletes a file or a whole directory tree, giving each entry a new path before removing it, and
 * builds time-stamped file names from an optional prefix and an extension.
 */
package com.welvevia.kuaiqu.crop.util;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    public static String PREFIX_VIDEO = "去水印by抖商水印";   // 文件名前缀
    public static String PREFIX_VIDEO_CROP = "裁剪视频by抖商水印";   // 文件名前缀
    /**
     * 删除文件
     *
     * @param file 需要删除的文件
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            // The new path is the absolute path with the current millisecond count appended, and
            // the entry is deleted under that name, so the original name is freed first.
            final File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            to.delete();
            return;
        }

        // Children are removed first because File.delete removes only empty directories; if
        // listFiles returns null on an I/O error, deleting the directory itself is still
        // attempted.
        File[] c = file.listFiles();
        if (c != null && c.length > 0) {
            for (File f : c) {
                deleteFile(f);
            }
        }
        final File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(to);
        to.delete();
    }

    /**
     * 生成以年月日时分秒命名的文件名
     *
     * @param prefix     前缀
     * @param extendName 扩展名
     *
     * @return 文件名
     */
    public static String generateFileName(String prefix, String extendName) {
        StringBuilder fileName = new StringBuilder();
        // Hour and minute are zero-padded, so every name has the same length.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMdd-HHmmssSSS", Locale.getDefault());
        String timeString = sdf.format(new Date());
        if (!TextUtils.isEmpty(prefix))
            fileName.append(prefix);
        // The underscore is always written, so an empty or null prefix gives a name starting with
        // "_"; a null extendName throws NullPointerException, and two calls within one millisecond
        // produce identical names.
        fileName.append("_");
        fileName.append(timeString);
        if (!extendName.startsWith("."))
            fileName.append(".");
        fileName.append(extendName);

        return fileName.toString();
    }
}

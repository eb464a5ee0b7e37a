/*
 * Supplies local files for chat: empty timestamped temp files under a fixed external-storage
 * folder, and a readable path for a picked Uri. Content Uris are first copied into the app cache.
 */
package com.my.true8.util.im;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天中用到的文件：拍照的临时文件，选中文件的本地路径
 */
public class FileUtil {

    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/true8/";

    public enum FileType {
        IMG,
        FILE,
    }

    /** 新建一个临时文件，不能创建时返回 null */
    public static File getTempFile(FileType type) {
        File dir = new File(PATH);
        // Returns null only when the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        try {
            // createTempFile adds random digits between prefix and suffix, so two calls in the
            // same second still get distinct files. The FILE type gets no extension.
            return File.createTempFile(type == FileType.IMG ? "IMG_" + name : "FILE_" + name,
                    type == FileType.IMG ? ".jpg" : "", dir);
        } catch (IOException e) {
            return null;
        }
    }

    /** Uri 对应的本地文件路径；内容 Uri 的数据复制到本地文件 */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        // Slashes in the last segment become underscores so the copy lands directly in the cache
        // folder. A later Uri with the same segment overwrites it.
        File file = new File(context.getCacheDir(), name == null ? "file" : name.replace('/', '_'));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}

package com.dalviria.easyandroid.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalviria.easyandroid.graphics.BitmapUtils;

import java.io.File;

public class IntentFiles {

    /**
     * Puts the file into the intent as a FileProvider content Uri with its mime type and grants
     * the receiving app read access (and write access when writable).
     */
    public static void setDataAndType(Context context, Intent intent, String type, File file, boolean writable) {
        Uri uri = BitmapUtils.fileToUri(context, file);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Without the read flag the receiving app gets no access to the content Uri. Write access
        // is granted only when asked for.
        if (writable) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}

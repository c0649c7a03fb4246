/*
 * Saves an OkHttp response body to a file in a given directory and returns that file, or null when
 * writing fails. The body is streamed into a ".tmp" file beside the target and renamed to the
 * final name only after the whole stream has been written. A counting wrapper around the response
 * source tracks the bytes read and, when a callback is given, posts progress updates through the
 * OkHttpUtils delivery executor.
 */
package com.dalviria.easyandroid.http.utils;

import android.content.Context;

import com.dalviria.easyandroid.files.FileUtil;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.http.OkHttpUtils;
import com.dalviria.easyandroid.http.callback.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSource;
import okio.Okio;

public class FileDownloadUtils {
    public static File saveFile(Context context, Response response, String destFileDir, String destFileName) throws IOException {
        // The id is drawn from 100000 to 999999: Math.random() gives [0,1), so *9+1 gives [1,10),
        // *100000 gives [100000,1000000), and the int cast drops the fraction; with a null
        // callback no progress is reported.
        return saveFile(context, response, (int) ((Math.random() * 9 + 1) * 100000), destFileDir, destFileName, null);
    }

    public static File saveFile(Context context, Response response, final int id, String destFileDir, String destFileName, final Callback callback) throws IOException {
        BufferedSink sink = null;
        try {
            // OkHttp reports -1 when the length is unknown, so the reuse check below can then
            // never match.
            final long contentLength = response.body().contentLength();
            File dir = new File(destFileDir);
            FileUtil.ensureDir(context, dir);
            File file = new File(dir, destFileName);
            // An already complete download is reused as it is
            if (file.exists() && file.length() == contentLength) {
                return file;
            }
            // Writing to a separate temp name means the target name never points at a partly
            // written file.
            File tempFile = new File(dir, destFileName + ".tmp");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
            sink = Okio.buffer(Okio.sink(tempFile));

            try {
                sink.writeAll(new ForwardingSource(response.body().source()) {
                    // Running total kept across read calls and read by the posted progress
                    // runnables.
                    long totalBytesRead = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long bytesRead = super.read(sink, byteCount);
                        // read() returns the number of bytes read, or -1 if this source is exhausted.
                        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                        if (null != callback) {
                            OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The runnable reads the field when it runs, so it may report
                                    // a later total. Example: 512 of 2048 bytes gives 0.25.
                                    callback.inProgress(totalBytesRead * 1.0f / contentLength, contentLength, id);
                                }
                            });
                        }

                        return bytesRead;
                    }
                });
                // An existing file here has the wrong length, so it is removed before the temp
                // file takes its name.
                if (file.exists()) {
                    file.delete();
                }
                tempFile.renameTo(file);
                return file;
            } catch (IOException e) {
                LogUtils.error(e, e.getMessage());
            }
        } catch (IOException e) {
            LogUtils.error(e, e.getMessage());
        } finally {
            try {
                // The sink is still null on the early reuse return, so only an opened sink is
                // closed.
                if (null != sink && sink.isOpen()) {
                    sink.close();
                }
            } catch (IOException e) {
                LogUtils.error(e, e.getMessage());
            }
        }
        // Null tells the caller the file was not produced.
        return null;
    }
}

/*
 * Serves a fixed random 150000-byte body at one path of a StubServer and starts DownloadService by
 * hand for that URL and a target folder. It then polls the shown notifications until the expected
 * text appears. The file that is found must come back whole with the finish text at 100%. The path
 * that is not routed must give the failure text and leave no file in the folder.
 */
package com.dalviria.easyandroid.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalviria.easyandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The download service saves a served file into the folder asked for and reports 100%; a missing one fails. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private final byte[] body = new byte[150000];

    @Before
    public void startServer() throws Exception {
        // A fixed seed makes the body the same on every run, and random bytes keep a zero-filled
        // file from passing the byte comparison.
        new java.util.Random(7).nextBytes(body);
        server = new StubServer(0).start();
        // Only manual.pdf is routed, so missing.pdf has no route on the server.
        server.route("/files/manual.pdf", call -> new StubServer.Reply(200, "application/pdf", body));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Downloads a path of the stand-in into dir; the texts of the notifications once one shows text. */
    private List<String> download(String path, File dir, String text) throws InterruptedException {
        Intent intent = new Intent(context, DownloadService.class)
                .putExtra("url", server.getUrl() + path).putExtra("dir", dir.getAbsolutePath()).putExtra("autoOpen", "0");
        // onStartCommand is called directly after create, with intent, flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, intent).create().get().onStartCommand(intent, 0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        // Polls up to 400 times with 25 ms sleeps, about 10 seconds, and idles the main looper on
        // each pass so that queued notification updates are applied.
        for (int i = 0; i < 400 && !texts.contains(text); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            // The list is rebuilt on each pass, so it holds only the notifications shown at that
            // moment.
            texts.clear();
            for (Notification shown : shadowOf(manager).getAllNotifications()) {
                // Concatenating with "" turns a null content text into "null" instead of throwing.
                texts.add("" + shadowOf(shown).getContentText());
            }
        }
        return texts;
    }

    @Test
    public void downloadsTheFileIntoTheFolderAndReportsDone() throws Exception {
        File dir = new File(context.getFilesDir(), "downloads");
        assertTrue(dir.mkdirs());
        // The expected finish text is the download_finish string followed by " 100%".
        String done = context.getString(R.string.download_finish) + " 100%";
        List<String> texts = download("/files/manual.pdf", dir, done);
        assertTrue(texts.toString(), texts.contains(done));
        // The saved file is named after the last segment of the URL path, and its bytes must equal
        // the served body exactly.
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "manual.pdf").toPath()));
    }

    @Test
    public void aMissingFileIsReportedFailedAndNotSaved() throws Exception {
        File dir = new File(context.getFilesDir(), "downloads");
        assertTrue(dir.mkdirs());
        String failed = context.getString(R.string.download_failed);
        List<String> texts = download("/files/missing.pdf", dir, failed);
        assertTrue(texts.toString(), texts.contains(failed));
        assertFalse(new File(dir, "missing.pdf").exists());
    }
}

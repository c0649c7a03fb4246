/*
 * Draws a QR code bitmap for a titled link with QrCodeUtils.createQrBitmap, then decodes that
 * bitmap with decodeQrBitmap and waits for the callback. The text that comes back must equal the
 * link that was encoded, not the title.
 */
package com.dalviria.easyandroid.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A QR code the app draws (for sharing) reads back as the same text. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilsTest {

    @Test
    public void aDrawnQrCodeDecodesBackToItsText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap code = QrCodeUtils.createQrBitmap(context, "Spring sale", "https://example.org/p?id=42");
        AtomicReference<String> text = new AtomicReference<>();
        // The result arrives through a callback, so an AtomicReference carries the text safely to
        // the waiting loop.
        QrCodeUtils.decodeQrBitmap(context, code, result -> text.set(result.getText()));
        // Waits up to 400 passes of 25 ms, about 10 seconds, and idles the main looper each time
        // so a callback posted there can run.
        for (int i = 0; i < 400 && text.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://example.org/p?id=42", text.get());
    }
}

package cn.drabevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviria.easyandroid.common.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** What the start example and the start tests share. */
final class StartSupport {

    /** A self-signed certificate (CN=Start Example) made with keytool for these tests. */
    static final String CERTIFICATE = "MIIB0DCCATmgAwIBAgIIH5u/4ZjX4NswDQYJKoZIhvcNAQELBQAwGDEWMBQGA1UEAxMNU3RhcnQgRXhhbXBsZTAgFw0yNjEyMTMyMDA3MDVaGA8yMTI2MTExOTIwMDcwNVowGDEWMBQGA1UEAxMNU3RhcnQgRXhhbXBsZTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEArr5DppGr25x+pViMqrg5LhvmP8m4682zdlNV8AhN3tR0m6Kob80zo2s6icwqh8LOc6xY6otfUoriwagwPMgjgo595AAfmvmYCS4tPayqX4SwnBKRD+6Q9G6NLbMmLlcHiurjkCcBpf7NMBKOez5h1nSIcHbgUW4S6VijbGx1bfkCAwEAAaMhMB8wHQYDVR0OBBYEFGAsXw3kioLntOVERGwFk6BeJqU1MA0GCSqGSIb3DQEBCwUAA4GBAGB4ntQmpu38uc/hRnoVpqeH4zPql7szNHEe39Rh7tkM9lxypIPiraHOliMGggXRziE3V0J2HMZRq0WZUIU7ToOkdAZsKvw72nMXIY8ugwt57k24ZL6zyxNkKhoe7gkaAggtnhk3jxcRq7tmcDgG/1QN7fbpbu8+t9Si2l0B9JBq";

    private StartSupport() {
    }

    /** The stand-in server on a free loopback port, kept as the app's server_url. */
    static StubServer startServer(Context context) throws Exception {
        // Port 0 lets the system pick a free port.
        StubServer server = new StubServer(0).start();
        SpUtils.putString2(context, "server_url", server.getUrl());
        return server;
    }

    /** The host's part: the package is signed with the test certificate. */
    static void giveCertificate(Context context) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // This replaces the package's signatures with the decoded bytes of CERTIFICATE, which the
        // signature check then reads from the package manager.
        info.signatures = new Signature[]{new Signature(Base64.getDecoder().decode(CERTIFICATE))};
    }

    /** Runs the main looper until the condition holds (answers come back from io threads). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // This runs at most 200 rounds of 50 ms, about 10 s. It idles before each check, so work
        // already posted counts. It returns false rather than failing, and callers assert on the
        // result.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper for a while, so that answers in flight arrive. */
    static void settle(long millis) throws InterruptedException {
        // Wall-clock time is used rather than the looper's clock, since answers come from real
        // threads.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last round runs what arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the TextViews under root that show on screen, in layout order. */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && onScreen(view)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Within the 540 px wide screen (pager pages beside the current one lie outside). */
    private static boolean onScreen(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // 540 must match the width savePng lays out at. A page beside the current one sits at x
        // below 0 or at 540 and beyond.
        return location[0] >= 0 && location[0] < 540;
    }

    /** Lays the root view out at 540x960 and saves it as screens/<name>.png of the build folder (target). */
    static File savePng(View root, String name) throws Exception {
        // Exact measure and layout come first, because a view that has never been laid out draws
        // nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 540, 960);
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes under the views, since pixels nothing paints would otherwise stay transparent
        // in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File(System.getProperty("build.dir", "target"), "screens");
        // The result is ignored. An existing folder also returns false, and a real failure shows
        // at the FileOutputStream.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Prints a screen's visible texts and saves its PNG. */
    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The PNG is saved before the texts are read, because savePng lays the root out 540 wide
        // and onScreen relies on that.
        File png = savePng(root, name);
        System.out.println("[" + name + "] " + visibleTexts(root) + "  -> " + png.getPath());
    }
}

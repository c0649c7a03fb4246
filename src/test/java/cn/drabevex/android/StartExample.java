package cn.drabevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.startup.init.StartupInitializer;
import server.StubServer;

/**
 * The start command: the stand-in server, the launcher of the manifest, then the main screen
 * (started directly, behind the signature check). Prints each screen's texts and saves its PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StartSupport.startServer(app);
        System.out.println("stand-in server: " + server.getUrl());
        // The signature is set before the launcher starts, so the package already has one to
        // check.
        StartSupport.giveCertificate(app);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher: " + launch.getComponent().getClassName());
            ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            // This runs what the splash posted while starting, so isFinishing reflects the
            // signature check.
            shadowOf(Looper.getMainLooper()).idle();
            if (splash.get().isFinishing()) {
                // The server hands out no app_signature, so the signed package does not match it.
                System.out.println("launcher: closed behind the signature check (no policy dialog to agree to)");
            } else {
                StartSupport.show(splash.get(), "splash");
            }

            // What the splash starts once the policy is agreed, then the main screen directly.
            StartupInitializer.init(app, null);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = main.get();
            // Waiting is in real time, as answers come back from io threads.
            StartSupport.settle(1500);
            StartSupport.show(activity, "main_home");
            String[] pages = {"main_category", "main_haodanku", "main_mine"};
            // Pages 1 to 3 follow home at 0, and pages[i] names page i + 1. Without smooth
            // scrolling the page is in place before the PNG is taken.
            for (int i = 0; i < pages.length; i++) {
                ((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(i + 1, false);
                StartSupport.settle(1500);
                StartSupport.show(activity, pages[i]);
            }
            if (activity.isFinishing()) {
                System.out.println("main screen: closes behind the signature check as well");
            }
        } finally {
            // The server is stopped even when a step throws, so its port is freed.
            server.stop();
        }
    }
}

/*
 * Opens EasyWebActivity from the intent the router builds for a url link, so the screen gets the
 * same extras a real link sends. The test then checks three things on that one instance in order.
 * The WebView's last loaded URL must begin with the link. A type=class link given to its
 * WebViewClient must be taken over and routed to the named activity. Tapping the title bar's back
 * control must finish the screen.
 */
package com.dalviria.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web screen as links open it: it loads the URL, routes type=class links and closes on back. */
@RunWith(RobolectricTestRunner.class)
public class EasyWebActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsTheUrlOpensClassLinksAndBackCloses() {
        assertTrue(EasyTypeAction.executeWithParams(app, "Deals", "url", "https://example.org/deals", ""));
        EasyWebActivity activity = Robolectric.buildActivity(EasyWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs work queued on the main thread during setup before the WebView is searched and
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = findWebView(activity.getWindow().getDecorView());
        // Only the prefix is compared, so anything appended to the loaded URL does not fail the
        // check.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://example.org/deals"));

        String link = "https://example.org/go?type=class&action=" + EasyTypeActionActivity.class.getName() + "&page=2";
        // True means the WebView does not load the link itself; the link's type, action and page
        // go through the same router, and page becomes an extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyTypeActionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("page"));
        // Opening another screen from a link must leave the web screen open.
        assertFalse(activity.isFinishing());

        // Takes the first child of the title bar's first child as the back control, so this
        // depends on the child order in the R.id.titlebar layout.
        ViewGroup titleBarLeft = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(0);
        titleBarLeft.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView it finds, or null when no
     * view is one.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = findWebView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }
}

/*
 * Calls EasyTypeAction.executeWithParams on the Robolectric application and reads each launch back
 * from the shadow's started-activity queue. A url type should open EasyWebActivity with the url,
 * the title and each parsed arg as string extras. A class type should open the named activity with
 * its args split into extras. An empty type or an unknown class should return false and launch
 * nothing.
 */
package com.dalviria.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title/type/action/args router that links, pushes and banners go through. */
@RunWith(RobolectricTestRunner.class)
public class EasyTypeActionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void urlOpensTheWebScreenAndClassOpensThatActivityWithItsArgs() {
        assertTrue(EasyTypeAction.executeWithParams(app, "Deals", "url", "https://example.org/deals", "showTitleBar=1"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/deals", web.getStringExtra("url"));
        assertEquals("Deals", web.getStringExtra("title"));
        assertEquals("1", web.getStringExtra("showTitleBar"));

        // The args use query syntax, so "type=url&page=2" becomes two extras; the type key inside
        // args does not change the route, which still follows the "class" type.
        assertTrue(EasyTypeAction.executeWithParams(app, "", "class", EasyTypeActionActivity.class.getName(), "type=url&page=2"));
        Intent cls = shadowOf(app).getNextStartedActivity();
        assertEquals(EasyTypeActionActivity.class.getName(), cls.getComponent().getClassName());
        assertEquals("2", cls.getStringExtra("page"));
        assertEquals("url", cls.getStringExtra("type"));

        assertFalse(EasyTypeAction.executeWithParams(app, "", "", "https://example.org", ""));
        assertFalse(EasyTypeAction.executeWithParams(app, "", "class", "com.example.NoSuchActivity", ""));
        // getNextStartedActivity takes intents off the queue, so null here shows that neither
        // refused call started anything after the two already read.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

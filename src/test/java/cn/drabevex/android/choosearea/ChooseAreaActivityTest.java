/*
 * Drives ChooseAreaActivity through a failed level load and its retry against a StubServer, using
 * the FlowSupport helpers. Those helpers lay the screen out at 1080x1920 while waiting, so list
 * rows get bound and can be found by their text. The server is stopped mid-flow so that the next
 * level's request fails, then restarted on the same port so the saved server_url still points at
 * it. After the retry the picker must finish with the chosen province, city and district.
 */
package cn.drabevex.android.choosearea;

import static cn.drabevex.android.FlowSupport.findText;
import static cn.drabevex.android.FlowSupport.tap;
import static cn.drabevex.android.FlowSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.FlowSupport;
import cn.drabevex.android.R;
import server.StubServer;

/** The area picker when a level fails to load. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAreaActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = FlowSupport.start(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aFailedLevelShowsItsErrorAndRetryStartsOverAtTheProvinces() throws Exception {
        ChooseAreaActivity picker = Robolectric.buildActivity(ChooseAreaActivity.class, new Intent(app, ChooseAreaActivity.class)).setup().get();
        RecyclerView list = picker.findViewById(R.id.swipe_target);
        View loading = picker.findViewById(R.id.loading_layout);
        // findText only sees bound rows, so passing the activity to waitFor, which lays it out
        // each round, is what lets the province text appear.
        waitFor("the provinces", picker, () -> findText(list, "浙江省") != null);

        // Reusing this port lets the restarted server answer at the URL already saved as
        // server_url.
        int port = server.getPort();
        server.stop();
        // The province tap asks a stopped server for its cities, so this request fails.
        tap(findText(list, "浙江省"));
        // The province list must not stay tappable under the error.
        waitFor("the error", picker, () -> loading.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 0);
        // The loading layout itself carries the retry click.
        assertTrue(loading.hasOnClickListeners());

        server = new StubServer(port).start();
        // The retry starts over at the provinces, so all three levels are tapped again in order.
        tap(loading);
        for (String name : new String[]{"浙江省", "杭州市", "西湖区"}) {
            waitFor(name, picker, () -> findText(list, name) != null);
            tap(findText(list, name));
        }
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The three extras are joined with single spaces, so the district must follow the city and
        // the city the province.
        assertEquals("浙江省 杭州市 西湖区", result.getStringExtra("province") + " " + result.getStringExtra("city") + " " + result.getStringExtra("district"));
    }
}

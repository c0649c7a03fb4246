/*
 * Drives FeedbackActivity under Robolectric against a local StubServer with user 20001 signed in,
 * then reads what the server recorded. The tag template "Problem;Suggestion" is written before any
 * activity is built, and the second test overwrites it before building, so what it holds at that
 * point decides the tag group. The first test checks that an empty submission shows the content
 * hint and sends nothing. It then hands an image result straight to the first fragment and checks
 * the content, chosen tag, "custom" extra, user id and image bytes that arrive. The second test
 * blanks the template and expects the tag group hidden and an empty tag sent.
 */
package cn.drabevex.android.feedback;

import static cn.drabevex.android.FlowSupport.tap;
import static cn.drabevex.android.FlowSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalviria.easyandroid.common.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.drabevex.android.FlowSupport;
import cn.drabevex.android.R;
import server.FeedbackApi;
import server.StubServer;

/** Feedback with a tag, text and an image, sent by a signed-in user to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        // FlowSupport.start returns the running server that every assertion reads, and stop()
        // relies on it having been set here.
        server = FlowSupport.start(app);
        // Signing in as 20001 is what lets the sent feedback carry userId "20001" in the first
        // test.
        FlowSupport.signIn(app, server, "20001");
        // The tags as the remote config (preload) stores them.
        SpUtils.putString2(app, "feedback_tags_template", "Problem;Suggestion");
    }

    @After
    public void stop() {
        // Stopping the server after each test means the next test starts with an empty feedback
        // list.
        server.stop();
    }

    @Test
    public void emptyContentIsRefusedAndTextWithAnImageReachesTheServer() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).putExtra("custom", "from_test")).setup().get();
        RadioGroup tags = activity.findViewById(R.id.feedback_add_tag);
        // Two children match the two entries of "Problem;Suggestion", so child index 1 is
        // "Suggestion", the tag asserted later.
        assertEquals(2, tags.getChildCount());
        ((RadioButton) tags.getChildAt(1)).setChecked(true);

        // With no content typed yet, the submit must be refused on the device: the latest toast is
        // the content hint and the server holds zero feedbacks.
        tap(activity.findViewById(R.id.feedback_add_submit));
        assertEquals(app.getString(R.string.feedback_add_content_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.feedback.feedbacks.size());

        // The image selector answers with one picture.
        File image = new File(app.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4, 5});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        // Delivers the picked image the way a selector result would arrive: request code 10041,
        // RESULT_OK and the path list under "EXTRA_RESULT", given to the activity's first
        // fragment.
        activity.getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(10041, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", paths));

        ((EditText) activity.findViewById(R.id.feedback_add_content)).setText("The list is empty");
        ((EditText) activity.findViewById(R.id.feedback_add_contact_info)).setText("me@example.com");
        tap(activity.findViewById(R.id.feedback_add_submit));
        // The dialog fragment tagged "EasyAlertDialogFragment" appearing marks that the send has
        // finished, so the server-side checks come after it.
        waitFor("the thanks dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("EasyAlertDialogFragment") != null);

        assertEquals(1, server.feedback.feedbacks.size());
        FeedbackApi.Feedback sent = server.feedback.feedbacks.get(0);
        assertEquals("The list is empty", sent.content);
        assertEquals("Suggestion", sent.tag);
        // "from_test" is the "custom" extra put on the intent that built the activity.
        assertEquals("from_test", sent.custom);
        assertEquals("20001", sent.userId);
        assertEquals(1, sent.images.size());
        // The server keeps the uploaded image, and its bytes must equal the five written to
        // shot.png.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, server.feedback.imageBytes(sent.images.get(0)));
    }

    @Test
    public void withoutATagTemplateTheTagsAreHiddenAndTextAloneIsSent() throws Exception {
        // The empty template replaces the one stored in start(), and it is written before the
        // activity is built.
        SpUtils.putString2(app, "feedback_tags_template", "");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_add_tag).getVisibility());

        ((EditText) activity.findViewById(R.id.feedback_add_content)).setText("Search is slow");
        tap(activity.findViewById(R.id.feedback_add_submit));
        waitFor("the thanks dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("EasyAlertDialogFragment") != null);
        assertEquals("Search is slow", server.feedback.feedbacks.get(0).content);
        // With the tags hidden, the tag still arrives, as an empty string.
        assertEquals("", server.feedback.feedbacks.get(0).tag);
    }
}

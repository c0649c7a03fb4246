package cn.drabevex.android.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.startup.init.StartupInitializer;
import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import server.FeedbackApi;
import server.StubServer;
import server.UserAccountApi;

/** Feedback with a tag, text and an image, sent by a signed-in user to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        StartupInitializer.init(app, null);
        server = new StubServer(0).start();
        SpUtils.putString2(app, "server_url", server.getUrl());
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        UserAccountApi.User user = new UserAccountApi.User();
        user.userId = "20001";
        server.user.users.put(user.userId, user);
        server.user.tokens.put("token-20001", user.userId);
        UserSession.saveUser(app, GsonHelper.fromJson2(server.user.userJson(user, "token-20001").toString(), UserBase.class));
        SpUtils.putString2(app, "feedback_tags_template", "Problem;Suggestion");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void emptyContentIsRefusedAndTextWithAnImageReachesTheServer() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).putExtra("custom", "from_test")).setup().get();
        RadioGroup tags = activity.findViewById(R.id.feedback_add_tag);
        assertEquals(2, tags.getChildCount());
        ((RadioButton) tags.getChildAt(1)).setChecked(true);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.feedback_add_submit).performClick();
        assertEquals(app.getString(R.string.feedback_add_content_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.feedback.feedbacks.size());

        // The image selector answers with one picture.
        File image = new File(app.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4, 5});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        activity.getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(10041, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", paths));

        ((EditText) activity.findViewById(R.id.feedback_add_content)).setText("The list is empty");
        ((EditText) activity.findViewById(R.id.feedback_add_contact_info)).setText("me@example.com");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.feedback_add_submit).performClick();
        for (int i = 0; i < 250 && activity.getSupportFragmentManager().findFragmentByTag("EasyAlertDialogFragment") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no thanks dialog", activity.getSupportFragmentManager().findFragmentByTag("EasyAlertDialogFragment") != null);

        assertEquals(1, server.feedback.feedbacks.size());
        FeedbackApi.Feedback sent = server.feedback.feedbacks.get(0);
        assertEquals("The list is empty", sent.content);
        assertEquals("Suggestion", sent.tag);
        assertEquals("from_test", sent.custom);
        assertEquals("20001", sent.userId);
        assertEquals(1, sent.images.size());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, server.feedback.imageBytes(sent.images.get(0)));
    }
}

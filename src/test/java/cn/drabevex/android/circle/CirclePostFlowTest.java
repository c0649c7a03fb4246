/*
 * Exercises the circle screens end to end against a StubServer, checking what the screens sent by
 * reading the server's stored posts, comments, upvotes and uploaded files. Before each test
 * StartupInitializer runs and the server starts with its URL saved as server_url. User 10001 is
 * then registered on the server with token tok and saved as the signed-in session, and ClickUtils'
 * last tap time is set far into the past. The private helpers drive each screen: waitFor idles the
 * main looper until a condition holds, tap advances the looper clock 600 ms before clicking, and
 * viewWithText finds a view by its exact text.
 */
package cn.drabevex.android.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.startup.init.StartupInitializer;
import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.circle.content.ContentTextParser;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import server.StubServer;
import server.UserAccountApi;

/** Posting with images, the list, the detail with its comment pages, "my comments" and upvotes. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        StartupInitializer.init(app, null);
        server = new StubServer(0).start();
        SpUtils.putString2(app, "server_url", server.getUrl());
        UserAccountApi.User user = new UserAccountApi.User();
        user.userId = "10001";
        user.nickName = "Tom";
        server.user.users.put(user.userId, user);
        server.user.tokens.put("tok", user.userId);
        // The session JSON carries the same user id and token the server was given, so requests
        // made with it resolve to user 10001.
        UserSession.saveUser(app, GsonHelper.fromJson2("{\"userId\":\"10001\",\"token\":\"tok\",\"nickName\":\"Tom\"}", UserBase.class));
        // ClickUtils keeps the last tap's time across tests, while Robolectric's clock restarts.
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Half of Long.MIN_VALUE lies far in the past yet leaves room: 1,000 minus it is about
        // 4.6e18, still a positive long, while 1,000 minus Long.MIN_VALUE overflows to a negative
        // number.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 150 rounds of a 20 ms sleep plus an idle, about 3 s of wall time; the condition is
        // checked before each round, so a condition that already holds costs no sleep.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest toast goes into the failure message because these screens report rejected
        // input by toast.
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    private static void tap(View view) {
        // Advancing the looper's clock 600 ms, and running whatever falls due, keeps successive
        // taps apart for the fast-click check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /**
     * Searches depth-first with children in order, so the first match in layout order wins; it
     * returns null when nothing matches.
     */
    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // Throws if the row lacks the id or the view there is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostWithTwoImagesShowsInTheListAndOpensItsDetail() throws Exception {
        CirclePostAddActivity add = Robolectric.buildActivity(CirclePostAddActivity.class).setup().get();
        // The submit button is found by its label among the title bar's views.
        View submit = viewWithText(add.findViewById(R.id.titlebar), add.getString(R.string.button_submit));
        tap(submit);
        // An empty submit must stop at the empty-title toast, with no post stored on the server.
        waitFor(() -> add.getString(R.string.circle_post_add_title_tips_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.circle.posts.isEmpty());

        tap(add.findViewById(R.id.circle_post_add_bottom_image));
        // The image button starts an activity for result; answering that same recorded intent with
        // two small cache files in the EXTRA_RESULT list is how the screen gets its images here.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File image = new File(app.getCacheDir(), "pic" + i + ".png");
            Files.write(image.toPath(), ("image " + i).getBytes());
            images.add(image.getPath());
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", images));
        ((TextView) add.findViewById(R.id.circle_post_add_title)).setText("Two pics");
        ((TextView) add.findViewById(R.id.circle_post_add_content)).setText("look at these");
        tap(submit);
        // The test waits for the add screen to finish before it reads the stored post.
        waitFor(add::isFinishing);
        List<String> urls = new ArrayList<>();
        // The first stored post's content items are filtered to dataType image; there must be two,
        // and the server's oss store must hold each of their URLs.
        for (JsonElement content : server.circle.posts.get(0).postContent) {
            if ("image".equals(content.getAsJsonObject().get("dataType").getAsString())) {
                urls.add(content.getAsJsonObject().get("dataContent").getAsString());
            }
        }
        assertEquals(2, urls.size());
        assertTrue(server.oss.isStored(urls.get(0)) && server.oss.isStored(urls.get(1)));

        CirclePostListActivity list = Robolectric.buildActivity(CirclePostListActivity.class).setup().get();
        RecyclerView posts = list.findViewById(R.id.swipe_target);
        // Waits until the adapter holds the one post and one row is laid out, so getChildAt(0) is
        // that post's row.
        waitFor(() -> posts.getAdapter().getItemCount() == 1 && posts.getChildCount() == 1);
        View row = posts.getChildAt(0);
        assertEquals("Two pics", text(row, R.id.circle_post_list_item_title));
        assertEquals("look at these", text(row, R.id.circle_post_list_item_content_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.circle_post_list_item_content_image_0).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.circle_post_list_item_content_image_1).getVisibility());
        // With two images, slots 0 and 1 show and the third slot must be INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.circle_post_list_item_content_image_2).getVisibility());

        tap(row);
        // The row tap only records an activity start; the detail screen is built from that
        // recorded intent, so it gets the extras the list put there.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CirclePostDetailActivity.class.getName(), open.getComponent().getClassName());
        CirclePostDetailActivity detail = Robolectric.buildActivity(CirclePostDetailActivity.class, open).setup().get();
        // The detail layout turning visible marks the post as loaded.
        waitFor(() -> detail.findViewById(R.id.circle_post_detail_layout).getVisibility() == View.VISIBLE);
        assertEquals("Two pics", text(detail.getWindow().getDecorView(), R.id.circle_post_detail_head_title));
    }

    @Test
    public void commentsPageShowUnderThePostAndInMyCommentsAndAnUpvoteCountsOnce() throws Exception {
        ArrayList<ContentInfo> body = new ArrayList<>();
        ContentInfo text = new ContentInfo();
        text.setDataType("text");
        text.setDataContent("body");
        body.add(text);
        // The post and comments are created through CircleApi directly; each call returns its
        // code, with 0 as success. The single ContentInfo in body is changed before each call, so
        // comment i goes out as c0, c1 and so on up to c24.
        assertEquals(0, CircleApi.postAddRequest(app, "", "Hello", body, null, "", "", "").executeToEasyBase().code);
        // The numeric post id becomes a String for the comment requests and the detail intent.
        String postId = "" + server.circle.posts.get(0).postId;
        for (int i = 0; i < 25; i++) {
            text.setDataContent("c" + i);
            assertEquals(0, CircleApi.commentAddRequest(app, postId, body).executeToEasyBase().code);
        }

        CirclePostDetailActivity detail = Robolectric.buildActivity(CirclePostDetailActivity.class,
                new Intent(app, CirclePostDetailActivity.class).putExtra("postId", postId)).setup().get();
        RecyclerView comments = detail.findViewById(R.id.circle_post_detail_comment_recyclerview);
        CirclePostDetailActivity.PostDetailCommentListAdapter adapter = (CirclePostDetailActivity.PostDetailCommentListAdapter) comments.getAdapter();
        // 20 comments a page: the list's end asks for the second page by itself.
        waitFor(() -> adapter.getItemCount() == 25);
        Set<Integer> ids = new HashSet<>();
        for (CirclePostComment comment : adapter.getItems()) {
            ids.add(comment.getCommentId());
        }
        // 25 distinct ids show the second page repeated no row from the first.
        assertEquals(25, ids.size());

        ((TextView) detail.findViewById(R.id.circle_post_detail_comment_input)).setText("my new comment");
        tap(detail.findViewById(R.id.circle_post_detail_comment_submit));
        // 25 seeded comments plus the new one make 26 on the server; the screen then lists the new
        // comment first.
        waitFor(() -> server.circle.comments.size() == 26);
        waitFor(() -> adapter.getItemCount() > 0 && "my new comment".equals(ContentTextParser.toPlainText(adapter.getItem(0).getCommentContent())));

        TextView upvote = detail.findViewById(R.id.circle_post_detail_head_upvote);
        tap(upvote);
        waitFor(() -> server.circle.posts.get(0).upvoteQty == 1);
        // the server counts before it answers: let the answer reach the screen too
        Thread.sleep(500);
        // One idle after the real-time sleep lets the queued answer update the count shown on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        tap(upvote);
        // The second tap must be refused: the toast appears, the server count stays at 1 and the
        // label still reads 1.
        waitFor(() -> "You already liked this post".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.circle.posts.get(0).upvoteQty);
        assertEquals("1", upvote.getText().toString());

        CircleUserPostListActivity mine = Robolectric.buildActivity(CircleUserPostListActivity.class).setup().get();
        ((TabLayout) mine.findViewById(R.id.circle_user_post_list_tablayout)).getTabAt(1).select();
        // Polls until the swipe_target list has a first row holding the comment content view, the
        // row kind this tab shows.
        waitFor(() -> {
            RecyclerView list = mine.findViewById(R.id.swipe_target);
            return list != null && list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.circle_user_post_comment_list_item_comment_content) != null;
        });
        View first = ((RecyclerView) mine.findViewById(R.id.swipe_target)).getChildAt(0);
        assertEquals("my new comment", text(first, R.id.circle_user_post_comment_list_item_comment_content));
        // Only the end of the post title field is compared, since it may carry text before the
        // title.
        assertTrue(text(first, R.id.circle_user_post_comment_list_item_post_title).endsWith("Hello"));
    }
}

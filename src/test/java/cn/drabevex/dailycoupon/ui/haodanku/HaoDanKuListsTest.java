/*
 * Tests the two-tab post feed: the daily-hits list, copying and sharing a post, the subject list
 * with its per-post goods prices, and paging. setUp initialises the startup code, starts a server,
 * stores its URL in server_url, clears ShareAction.lastShare and hosts the home fragment in a bare
 * EasyActivity. Every test therefore starts from a freshly attached feed. Pages are found by type
 * in the home fragment's child manager. waitFor idles the main looper in 20 ms steps for up to 15
 * seconds, because requests answer on other threads. Assertions read both the adapter and the
 * first laid-out row.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.startup.init.StartupInitializer;
import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.util.encryption.Md5Utils;
import com.google.android.material.tabs.TabLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The HaoDanKu tab (daily hits and subject posts) on the backend stand-in's posts. */
@RunWith(RobolectricTestRunner.class)
public class HaoDanKuListsTest {

    private StubServer server;
    private EasyActivity activity;
    private HaoDanKuHomeFragment home;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartupInitializer.init(app, null);
        server = new StubServer(0).start();
        SpUtils.putString2(app, "server_url", server.getUrl());
        // lastShare is static, so it is cleared here, or a share from an earlier test would
        // satisfy the share-board wait at once.
        ShareAction.lastShare = null;

        activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        home = new HaoDanKuHomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Runs whatever adding the fragment posted to the main looper, before any test looks up
        // its pages.
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds of wall-clock time, checked only while the condition is still
        // false.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }

    private <T extends Fragment> T page(Class<T> type) {
        // The page must already be attached to the child manager; otherwise the AssertionError
        // names the missing type.
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment page) {
        // Needs the page's view, so it works only once the page has created its view.
        return page.getView().findViewById(R.id.swipe_target);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private HaoDanKuSelectedItemListFragment dailyHits() throws InterruptedException {
        final HaoDanKuSelectedItemListFragment page = page(HaoDanKuSelectedItemListFragment.class);
        // Waits for adapter items and a laid-out row, since the tests read views of row 0.
        waitFor("the daily hits", () -> page.adapter.getItemCount() > 0 && list(page).getChildCount() > 0);
        return page;
    }

    @Test
    public void dailyHitsShowTheServersPostsAndTappingACopyTextCopiesIt() throws Exception {
        TabLayout tabs = home.getView().findViewById(R.id.category_home_tablayout);
        assertEquals("每日爆款", tabs.getTabAt(0).getText().toString());
        assertEquals("好货精选", tabs.getTabAt(1).getText().toString());

        HaoDanKuSelectedItemListFragment page = dailyHits();
        // The first page holds 20 posts.
        assertEquals(20, page.adapter.getItemCount());
        View row = list(page).getChildAt(0);
        String content = text(row, R.id.haodanku_selected_item_list_item_content);
        assertTrue(content, content.startsWith("Daily hit 1: Soft and breathable, a basic for every day.\nCoupon inside, limited time."));
        assertTrue(text(row, R.id.goods_list_item_goodsname).endsWith("Cotton crew-neck T-shirt"));
        // The couponed price is 29.9 and the sale price 39.9, each prefixed with the currency
        // sign.
        assertEquals("￥29.9", text(row, R.id.goods_list_item_couponed_price));
        assertEquals("￥39.9", text(row, R.id.goods_list_item_sale_price));

        // The first copy asks once whether the app may use the clipboard.
        row.findViewById(R.id.haodanku_selected_item_list_item_content).performClick();
        // The first copy shows a permission dialog, and accepting it with the positive button,
        // then idling, completes the copy.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives exactly the content the row displays.
        assertEquals(content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sharingAPostHandsItsTextAndImagesToTheShareBoard() throws Exception {
        HaoDanKuSelectedItemListFragment page = dailyHits();
        list(page).getChildAt(0).findViewById(R.id.haodanku_selected_item_list_item_share).performClick();
        // The board opens asynchronously, recorded by ShareAction in lastShare.
        waitFor("the share board", () -> ShareAction.lastShare != null);

        assertEquals("Daily hit 1: Soft and breathable, a basic for every day.\nCoupon inside, limited time.", ShareAction.lastShare.text);
        // The shared post also becomes the adapter's selected goods.
        assertEquals(page.adapter.getItem(0), page.adapter.getSelectedGoods());
        // With images the board offers the image platforms and "save image".
        assertTrue(Arrays.asList(ShareAction.lastShare.displayList).contains(SHARE_MEDIA.WEIXIN_CIRCLE));
        // One of the board's buttons must carry the keyword social_save_image.
        boolean saveImage = false;
        for (SnsPlatform button : ShareAction.lastShare.buttons) {
            saveImage |= "social_save_image".equals(button.mKeyword);
        }
        assertTrue(saveImage);

        // "More" hands the system share the hit's goods poster (drawn from picture 1, with the
        // QR code), then pictures 2 and 3.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*");
        // Registers a resolver for an image ACTION_SEND_MULTIPLE, so the package manager has an
        // activity that can receive the images.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "org.example.sharer";
        sharer.activityInfo.name = "org.example.sharer.Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, sharer);
        ListView board = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The last entry of the board's list is More.
        board.performItemClick(null, board.getCount() - 1, 0);
        waitFor("the system share", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The started intent is a chooser, and the real send intent sits under EXTRA_INTENT, with
        // the image URIs in EXTRA_STREAM.
        Intent chosen = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> images = chosen.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> pictures = page.adapter.getItem(0).getImg();
        List<String> files = new ArrayList<>();
        // Each URI's last path segment is the file name, the MD5 hex of a picture URL plus .png.
        for (Uri image : images) {
            files.add(image.getLastPathSegment());
        }
        // The poster is saved under the name of picture 1 (a goods with an item id never adds its
        // own pictures).
        assertEquals(Arrays.asList(Md5Utils.md5Hex(pictures.get(0)) + ".png", Md5Utils.md5Hex(pictures.get(1)) + ".png",
                Md5Utils.md5Hex(pictures.get(2)) + ".png"), files);
    }

    @Test
    public void theSubjectListShowsEachPostsGoodsPrices() throws Exception {
        ViewPager pager = home.getView().findViewById(R.id.category_home_viewpager);
        // Switching the pager to the second tab creates the subject page, and idling lets it
        // attach.
        pager.setCurrentItem(1);
        idle();
        final HaoDanKuSubjectHotListFragment page = page(HaoDanKuSubjectHotListFragment.class);
        waitFor("the subject posts", () -> page.adapter.getItemCount() > 0 && list(page).getChildCount() > 0);

        // There are 6 posts, and the first one's three goods are priced 29.9, 39 and 99.
        assertEquals(6, page.adapter.getItemCount());
        View row = list(page).getChildAt(0);
        assertTrue(text(row, R.id.haodanku_subject_hot_list_item_content).startsWith("【Kitchen helpers】\n\nKitchen helpers: 3 picks for you."));
        assertEquals("￥29.9", text(row, R.id.haodanku_subject_hot_list_item_data_price_0));
        assertEquals("￥39", text(row, R.id.haodanku_subject_hot_list_item_data_price_1));
        assertEquals("￥99", text(row, R.id.haodanku_subject_hot_list_item_data_price_2));
        // Slot 2 holds the post's third goods; slot 3 has none, so its image is invisible and its
        // price gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.haodanku_subject_hot_list_item_data_image_2).getVisibility());
        // Slots past the post's goods stay empty.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.haodanku_subject_hot_list_item_data_image_3).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.haodanku_subject_hot_list_item_data_price_3).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        final HaoDanKuSelectedItemListFragment page = dailyHits();
        // Only page 1 has loaded so far.
        assertEquals(1, page.adapter.getPage());

        // One large scroll reaches the end and triggers the next page.
        list(page).scrollBy(0, 100000);
        waitFor("the second page", () -> page.adapter.getPage() == 2);
        // The second page adds 5 posts, giving 25 in all.
        assertEquals(25, page.adapter.getItemCount());
        assertNotNull(page.adapter.getItem(24));
        // The 25th post's copy text begins with Daily hit 25, which is 12 characters.
        assertEquals("Daily hit 25", page.adapter.getItem(24).getCopyContent().substring(0, 12));
    }
}

/*
 * Covers goods search with paging, the goods detail and browsing history, the error shown for an
 * unknown item, and copying a token to the clipboard after authorisation, all against a per-test
 * StubServer. Screens are built with Robolectric from the intents that earlier screens recorded,
 * and results are fed back by hand where one screen waits on another. Preferences written with
 * SpUtils before a screen starts set the page size, the search history, the token templates and
 * the clipboard permission. FlowSupport.waitFor polls until asynchronous answers have reached the
 * views or adapters.
 */
package cn.drabevex.dailycoupon.ui.goods;

import static cn.drabevex.android.FlowSupport.tap;
import static cn.drabevex.android.FlowSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.drabevex.android.FlowSupport;
import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaLoginActivity;
import cn.drabevex.android.alimama.AliMamaLoginFragment;
import cn.drabevex.dailycoupon.partner.DaogouPartnerInfoLoader;
import cn.drabevex.dailycoupon.partner.PartnerHelper;
import server.StubServer;

/** Search, the goods detail, browsing history and the tao token copy against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSearchDetailTest {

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

    /**
     * GoodsListActivity holds its content fragment in blank_activity, and the cast fails if that
     * fragment is of another type.
     */
    private static <T extends Fragment> T fragment(GoodsListActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.blank_activity));
    }

    /**
     * Accepts an untyped list and casts each element to Goods, because the search adapter's items
     * are read this way.
     */
    private static List<String> ids(List<?> goods) {
        List<String> ids = new ArrayList<>();
        for (Object item : goods) {
            ids.add(((Goods) item).getItemId());
        }
        return ids;
    }

    @Test
    public void aSearchListsMatchingGoodsKeepsTheWordAndTheNextPageContinues() throws Exception {
        // A page size of 2 makes paging visible with only a few matches; the stored history
        // already holds tshirt, ended by a semicolon.
        SpUtils.putString2(app, "page_size", "2");
        SpUtils.putString2(app, "sp_search_history", "tshirt;");
        GoodsSearchActivity search = Robolectric.buildActivity(GoodsSearchActivity.class).setup().get();
        GoodsSearchFragment form = (GoodsSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.blank_activity);
        form.searchEdit.setText("shirt");
        // The search action puts the new keyword at the front of the history and starts the
        // results screen for a result.
        form.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(Arrays.asList("shirt", "tshirt"), SearchHistory.getKeywords(app));
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(GoodsListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("shirt", started.intent.getStringExtra("searchInfo"));

        // The screen is only created and started, so the observer below can be attached before
        // layout triggers the first load and the next one.
        ActivityController<GoodsListActivity> controller = Robolectric.buildActivity(GoodsListActivity.class, started.intent).create().start();
        GoodsListActivity results = controller.get();
        GoodsSearchListFragment list = fragment(results, GoodsSearchListFragment.class);
        // The first page as it lands: once laid out, the short list asks for the next page at once.
        List<String> firstPage = new ArrayList<>();
        // Copies the items on the adapter's first change only, capturing page 1 before page 2 is
        // appended.
        list.searchAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (firstPage.isEmpty()) {
                    firstPage.addAll(ids(list.searchAdapter.getItems()));
                }
            }
        });
        // Completing the lifecycle lays the list out, which starts loading.
        controller.postCreate(null).resume().visible();
        waitFor("the first page", results, () -> !firstPage.isEmpty());
        assertEquals(Arrays.asList("601011", "601012"), firstPage);

        // Each round scrolls further to ask for more; 4 items means the second page of 2 has
        // arrived.
        waitFor("the next page", results, () -> {
            list.recyclerView.scrollBy(0, 3000);
            return list.searchAdapter.getItems().size() == 4;
        });
        assertEquals(Arrays.asList("601011", "601012", "601013", "601014"), ids(list.searchAdapter.getItems()));

        // Past the last page the list ends, however often it is scrolled on.
        for (int i = 0; i < 3; i++) {
            // Each direct call starts a request; the wait ends once that call's disposable is
            // disposed, and the item count still stays at 4 afterwards.
            list.loadNextPage();
            waitFor("the page past the end", results, () -> list.disposable.isDisposed());
        }
        assertEquals(4, list.searchAdapter.getItems().size());
    }

    @Test
    public void aDetailOpenedFromAListShowsPriceCouponAndShopAndIsBrowsed() throws Exception {
        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class, new Intent(app, GoodsListActivity.class)).setup().get();
        GoodsListFragment list = fragment(activity, GoodsListFragment.class);
        // Header rows come first in the RecyclerView, so the wait needs at least one real row, and
        // the first non-header child is tapped.
        waitFor("the list", activity, () -> list.recyclerView.getChildCount() > list.adapter.getHeadersCount());
        tap(list.recyclerView.getChildAt(list.adapter.getHeadersCount()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped goods is 601001, passed to the detail as itemId.
        assertEquals("601001", next.getStringExtra("itemId"));

        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, next).setup().get();
        // Waits for both the goods and the shop name, since the shop name is filled in only after
        // the goods is set.
        waitFor("the detail", detail, () -> detail.goods != null && detail.shopNameView.getText().length() > 0);
        // Floral summer dress: 59.0 with a 10 coupon.
        assertTrue(detail.couponedPriceView.getText().toString(), detail.couponedPriceView.getText().toString().endsWith("￥49"));
        assertTrue(detail.couponInfoView.getText().toString(), detail.couponInfoView.getText().toString().contains("10"));
        assertEquals("Sunny Fashion Store", detail.shopNameView.getText().toString());
        // The opened goods is now at the head of the browsing history.
        assertEquals("601001", BrowsingHistory.getGoods(app).get(0).getItemId());
    }

    @Test
    public void anUnknownGoodsShowsTheServersErrorAndIsNotBrowsed() throws Exception {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(app, GoodsDetailActivity.class).putExtra("itemId", "600999")).setup().get();
        // The error text is the second child of the loading layout's first child.
        TextView message = (TextView) ((ViewGroup) detail.loadingLayout.getChildAt(0)).getChildAt(1);
        // The shown message must equal the server's text, goods not found.
        waitFor("the error", detail, () -> detail.loadingLayout.getVisibility() == View.VISIBLE && "goods not found".contentEquals(message.getText()));
        // The content list is left invisible, and the history stays empty, so a failed load
        // records nothing.
        assertEquals(View.INVISIBLE, detail.recyclerView.getVisibility());
        assertTrue(BrowsingHistory.getGoods(app).isEmpty());
    }

    @Test
    public void copyingTheTaoTokenPutsTheServersTokenOnTheClipboard() throws Exception {
        // Keys 1 to 4 are copied from the server's config into preferences before the detail
        // opens.
        for (int i = 1; i <= 4; i++) {
            // As the remote config (preload) stores them.
            SpUtils.putString2(app, "taotoken_template_info" + i, server.common.config.get("taotoken_template_info" + i));
        }
        // Set before the copy, so the only dialog the copy shows here is the authorisation one.
        SpUtils.putInt(app, "allow_use_clipboard", 1);
        // A partner not yet authorised at Taobao (level 20), as the partner info caches it.
        FlowSupport.signIn(app, server, "20001");
        // The server gets a partner record for 20001, and loading the partner info caches level
        // 20, the level this copy asks authorisation for.
        server.partner.addPartner("20001", 0.5);
        DaogouPartnerInfoLoader.load(app, partner -> { });
        waitFor("the partner info", () -> PartnerHelper.getPartnerLevel(app) == 20);
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(app, GoodsDetailActivity.class).putExtra("itemId", "601001")).setup().get();
        waitFor("the detail", detail, () -> detail.goods != null);

        // The copy asks for the authorisation first; the authorisation page hands back its code.
        tap(detail.copyTaoTokenView);
        // The ask dialog is found by EasyAlertDialogFragment.TAG, and after its positive button
        // the looper must idle before the login screen's start is recorded.
        DialogFragment ask = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(EasyAlertDialogFragment.TAG);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult auth = shadowOf(detail).getNextStartedActivityForResult();
        AliMamaLoginActivity login = Robolectric.buildActivity(AliMamaLoginActivity.class, auth.intent).setup().get();
        AliMamaLoginFragment page = (AliMamaLoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.blank_activity);
        // handleUrl receives a URL on the server's applyPartnerByCode path carrying code c0de,
        // must report it handled, and the login screen then finishes with OK.
        assertTrue(page.handleUrl(null, server.getUrl() + "/api/daogouPartner/applyPartnerByCode?code=c0de"));
        waitFor("the authorisation", () -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Back on the detail the copy goes on, with no second dialog.
        shadowOf(detail).receiveResult(auth.intent, Activity.RESULT_OK, null);
        // No ask dialog appears the second time.
        assertEquals(null, detail.getSupportFragmentManager().findFragmentByTag(EasyAlertDialogFragment.TAG));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The server records the token it issued for 601001, and the copied text must contain both
        // that token and the goods name.
        waitFor("the token", detail, () -> server.search.taoTokenOf("601001") != null && clipboard.hasPrimaryClip());
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(server.search.taoTokenOf("601001")));
        assertTrue(copied, copied.contains("Floral summer dress"));
    }
}

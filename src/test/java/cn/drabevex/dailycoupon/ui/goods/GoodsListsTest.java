/*
 * Exercises the goods lists in Robolectric against the StubServer's goods data: the home feed with
 * banners and paging, the category index, sort tabs, a shop's goods and specials. Fragments are
 * hosted either in a bare EasyActivity or inside GoodsListActivity. The helpers collect
 * GoodsListFragment instances by walking every fragment manager recursively, so lists nested
 * inside pagers are found too. Each test waits, through FlowSupport.waitFor, until a list's
 * adapter holds items before asserting on the item ids read from it. Taps go to the row views that
 * are direct children of a list.
 */
package cn.drabevex.dailycoupon.ui.goods;

import static cn.drabevex.android.FlowSupport.findText;
import static cn.drabevex.android.FlowSupport.tap;
import static cn.drabevex.android.FlowSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.drabevex.android.FlowSupport;
import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.dailycoupon.ui.category.CategoryIndexFragment;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialListActivity;
import server.StubServer;

/** The home feed, category index, sort tabs, shop goods and specials on the stand-in's goods.json. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListsTest {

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

    /** The goods lists of the screen, in the order the fragment managers hold them. */
    private static List<GoodsListFragment> lists(FragmentManager manager) {
        // Depth-first: a fragment is added before the lists in its own child manager, so outer
        // lists come before nested ones.
        List<GoodsListFragment> lists = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof GoodsListFragment) {
                lists.add((GoodsListFragment) fragment);
            }
            lists.addAll(lists(fragment.getChildFragmentManager()));
        }
        return lists;
    }

    /** The row of the list that holds the view (rows take the taps). */
    private static View row(RecyclerView list, View view) {
        // Climbs parents until it reaches the list's direct child; the view must lie inside the
        // list.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static GoodsListFragment list(FragmentActivity activity) {
        // Returns the first list found, which is the outermost one; get(0) throws if no list is
        // attached yet.
        return lists(activity.getSupportFragmentManager()).get(0);
    }

    private static List<String> ids(GoodsListFragment list) {
        List<String> ids = new ArrayList<>();
        for (Goods goods : list.adapter.getItems()) {
            ids.add(goods.getItemId());
        }
        return ids;
    }

    private static boolean loaded(GoodsListFragment list) {
        // A list counts as loaded only when its adapter exists and holds at least one item, so an
        // empty answer never ends a wait.
        return list.adapter != null && !list.adapter.getItems().isEmpty();
    }

    private EasyActivity host(Fragment fragment) {
        // commitNow attaches the fragment to android.R.id.content before returning, so its views
        // exist immediately.
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void homeShowsBannersAndTheFirstPageAndScrollingLoadsTheSecond() throws Exception {
        EasyActivity activity = host(new CategoryHomeFragment());
        // The list may not be attached yet, so the emptiness check guards list(), which would
        // otherwise throw.
        waitFor("the first page", activity, () -> !lists(activity.getSupportFragmentManager()).isEmpty() && loaded(list(activity)));
        // The home's outer list is a GoodsInitFragment, whose banner, adapter and recyclerView
        // fields are read directly.
        GoodsInitFragment home = (GoodsInitFragment) list(activity);

        List<String> banners = new ArrayList<>();
        for (Object banner : home.topBanner.getEasyBannerAdapter().getItems()) {
            banners.add(((Special) banner).getSpecialName());
        }
        assertEquals(Arrays.asList("Winter warm-up", "Kitchen week", "Snack festival"), banners);
        // Page 1 holds 20 goods, starting with the floral dress.
        assertEquals(20, home.adapter.getItems().size());
        assertEquals("Floral summer dress", home.adapter.getItems().get(0).getGoodsName());
        assertEquals(1, home.adapter.getPage());

        // Each poll scrolls 3000 px further to reach the end of the list, and the wait ends when
        // the adapter's page counter turns to 2.
        waitFor("the second page", activity, () -> {
            home.recyclerView.scrollBy(0, 3000);
            return home.adapter.getPage() == 2;
        });
        // Page 2 adds 19 goods, so the list holds 39 and index 38 is item 601039.
        assertEquals(39, home.adapter.getItems().size());
        assertEquals("601039", home.adapter.getItems().get(38).getItemId());
    }

    @Test
    public void categoryIndexShowsSubCategoriesAndOpensTheTappedOnesGoods() throws Exception {
        EasyActivity activity = host(new CategoryIndexFragment());
        RecyclerView index = activity.findViewById(R.id.goods_category_recyclerview1);
        RecyclerView grid = activity.findViewById(R.id.goods_category_recyclerview2);
        // Before any tap, the grid already shows Dresses and Bags next to an index that includes
        // Men.
        waitFor("the index", activity, () -> findText(index, "Men") != null && findText(grid, "Dresses") != null);
        assertTrue(findText(grid, "Bags") != null);

        // Tapping Men replaces the grid's contents: Sneakers appears and Dresses is gone.
        tap(row(index, findText(index, "Men")));
        waitFor("Men's sub-categories", activity, () -> findText(grid, "Sneakers") != null);
        assertEquals(null, findText(grid, "Dresses"));
        tap(row(grid, findText(grid, "Sneakers")));

        // Tapping a sub-category starts GoodsListActivity with its categoryId, which is 202 for
        // Sneakers.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("categoryId"));
        GoodsListActivity sneakers = Robolectric.buildActivity(GoodsListActivity.class, next).setup().get();
        GoodsListFragment list = list(sneakers);
        waitFor("the sneakers", sneakers, () -> loaded(list));
        assertEquals(Arrays.asList("601015", "601016"), ids(list));
    }

    @Test
    public void aSortTabReordersTheList() throws Exception {
        // With no extras the list is unfiltered and starts with 601001.
        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class, new Intent(app, GoodsListActivity.class)).setup().get();
        GoodsListFragment list = list(activity);
        waitFor("the list", activity, () -> loaded(list));
        assertEquals("601001", ids(list).get(0));
        TabLayout tabs = activity.findViewById(R.id.goods_list_sort_tablayout);
        // Tab index 2 is the price-low sort.
        assertEquals("Price low", tabs.getTabAt(2).getText().toString());

        tabs.getTabAt(2).select();
        // Goods with a coupon only, by price after coupon: 14.9, 14.9, 14.9, 19.0, 19.9 ...
        waitFor("the cheapest first", activity, () -> loaded(list) && "601016".equals(ids(list).get(0)));
        assertEquals(Arrays.asList("601016", "601027", "601038", "601014", "601002"), ids(list).subList(0, 5));
    }

    @Test
    public void aShopsGoodsLeaveOutTheGoodsItCameFrom() throws Exception {
        // Shop index 2 and goods index 20 (item 601021) come from the server's own data and are
        // passed as JSON strings, together with shopId s3.
        JsonObject shop = server.goods.shops().get(2);
        JsonObject goods = server.goods.goods().get(20);
        assertEquals("601021", goods.get("itemId").getAsString());
        Intent intent = new Intent(app, GoodsListActivity.class).putExtra("shopId", "s3")
                .putExtra("shop", shop.toString()).putExtra("goods", goods.toString());
        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        GoodsListFragment list = list(activity);
        waitFor("the shop's goods", activity, () -> loaded(list));

        // The shop's name appears somewhere in the window.
        assertTrue(findText(activity.getWindow().getDecorView(), "Cozy Home Goods") != null);
        // 601021, the goods the screen was opened from, is missing from the shop's list.
        assertEquals(Arrays.asList("601022", "601023", "601024", "601025", "601027", "601028", "601029", "601030"), ids(list));
    }

    @Test
    public void aSpecialOpensWithItsTabsAndEachTabsGoods() throws Exception {
        SpecialListActivity specials = Robolectric.buildActivity(SpecialListActivity.class).setup().get();
        RecyclerView rows = specials.findViewById(R.id.swipe_target);
        waitFor("the specials", specials, () -> rows.getChildCount() > 0);
        tap(rows.getChildAt(0));
        Intent next = shadowOf(specials).getNextStartedActivity();
        // The first special row opens GoodsListActivity with specialId sp1.
        assertEquals("sp1", next.getStringExtra("specialId"));

        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class, next).setup().get();
        TabLayout tabs = activity.findViewById(R.id.category_home_tablayout);
        // Waits for three tabs and a loaded first list; that first tab holds 10 goods starting
        // with 601001.
        waitFor("the tabs", activity, () -> tabs.getTabCount() == 3 && loaded(list(activity)));
        assertEquals("Bedding", tabs.getTabAt(1).getText().toString());
        assertEquals(10, list(activity).adapter.getItems().size());
        assertEquals("601001", ids(list(activity)).get(0));

        // Selecting tab 1 loads another list, so every list found is scanned rather than assuming
        // its position.
        tabs.getTabAt(1).select();
        waitFor("the bedding", activity, () -> {
            for (GoodsListFragment page : lists(activity.getSupportFragmentManager())) {
                // The bedding tab's goods are exactly 601025 and 601027.
                if (loaded(page) && ids(page).equals(Arrays.asList("601025", "601027"))) {
                    return true;
                }
            }
            return false;
        });
    }
}

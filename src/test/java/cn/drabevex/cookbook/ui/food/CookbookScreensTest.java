/*
 * Opens cookbook screens through the EasyTypeAction router, the way links do, and checks the
 * recipe list, keyword and material filters, recipe detail, favourites and a menu against the
 * StubServer's data. Each test runs StartupInitializer, starts a server and writes its URL to the
 * server_url preference, so the screens' requests reach that server. Asynchronous loads are
 * awaited with a local polling helper that idles the main looper between sleeps. The list helpers
 * read recipe names from the CommonAdapter once it has items and laid-out rows, and can also check
 * that the first row displays the first name.
 */
package cn.drabevex.cookbook.ui.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;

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
import java.util.function.BooleanSupplier;

import app.startup.init.StartupInitializer;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.cookbook.R;
import cn.drabevex.cookbook.entity.Food;
import cn.drabevex.cookbook.ui.menu.CookMenuDetailActivity;
import server.StubServer;
import server.UserAccountApi;

/** Recipe list, search, detail, material lookup, favourites and menus, opened through the router. */
@RunWith(RobolectricTestRunner.class)
public class CookbookScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        StartupInitializer.init(app, null);
        server = new StubServer(0).start();
        // The screens take their base URL from this preference, so each test talks to its own
        // freshly started server.
        SpUtils.putString2(app, "server_url", server.getUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls at most 150 times, 20 ms apart, idling the main looper each round so callbacks posted
     * from network threads run; the final assertion turns a timeout into a test failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Opens a screen the way links and banners do, through the router. */
    private <T extends Activity> T open(Class<T> screen, String args) {
        // The router must report success for type "class" with the activity's class name; args is
        // query-style, for example foodId=1 or actionType=search&keyword=egg.
        assertTrue(EasyTypeAction.executeWithParams(app, "", "class", screen.getName(), args));
        // Robolectric only records the start, so the screen is built by hand from the recorded
        // intent, which keeps the extras the router set.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The recipe names of a list, once it has loaded; the first row shows the first name. */
    @SuppressWarnings("unchecked")
    private static List<String> names(Activity screen, int listId) throws InterruptedException {
        RecyclerView list = screen.findViewById(listId);
        // Waits for a non-empty adapter and at least one child row, because the names are read
        // from the adapter while the caller also inspects row 0.
        waitFor(() -> list.getAdapter() != null && !((CommonAdapter<Food>) list.getAdapter()).getItems().isEmpty() && list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (Food food : ((CommonAdapter<Food>) list.getAdapter()).getItems()) {
            names.add(food.getName());
        }
        return names;
    }

    /**
     * Reads from swipe_target and also checks that row 0 shows the adapter's first name, so the
     * displayed order matches the adapter.
     */
    private static List<String> names(Activity screen) throws InterruptedException {
        List<String> names = names(screen, R.id.swipe_target);
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        assertEquals(names.get(0), ((TextView) list.getChildAt(0).findViewById(R.id.item_food_name)).getText().toString());
        return names;
    }

    @Test
    public void theListShowsTheRecipesAndASearchNarrowsThem() throws Exception {
        // With no args all 8 recipes are listed; the keyword egg leaves 3, in the server's order.
        assertEquals(8, names(open(FoodListActivity.class, "")).size());
        List<String> found = names(open(FoodListActivity.class, "actionType=search&keyword=egg"));
        assertEquals(Arrays.asList("Tomato and egg stir-fry", "Egg fried rice", "Steamed egg custard"), found);
    }

    @Test
    public void aRecipeShowsMaterialsAndStepsAMaterialListsItsRecipesAndAFavouriteIsKept() throws Exception {
        // Favourites need a signed-in user, so the server learns user 777 with token tok777 and
        // the app session saves the same pair.
        UserAccountApi.User user = new UserAccountApi.User();
        user.userId = "777";
        server.user.users.put("777", user);
        server.user.tokens.put("tok777", "777");
        UserSession.saveUser(app, GsonHelper.fromJson2("{\"userId\":\"777\",\"token\":\"tok777\"}", UserBase.class));

        FoodDetailActivity detail = open(FoodDetailActivity.class, "foodId=1");
        LinearLayout materials = detail.findViewById(R.id.layout_material);
        waitFor(() -> materials.getChildCount() > 0);
        // Recipe 1 has 5 materials and 4 steps, each added as one child view of its layout.
        assertEquals(5, materials.getChildCount());
        assertEquals(4, ((LinearLayout) detail.findViewById(R.id.layout_step)).getChildCount());
        assertEquals("Tomato and egg stir-fry", ((TextView) detail.findViewById(R.id.food_detail_name)).getText().toString());

        // Clicking the first material starts a list filtered by it; the recorded intent is built
        // directly, giving two tomato recipes.
        materials.getChildAt(0).performClick();
        Intent byMaterial = shadowOf(detail).getNextStartedActivity();
        List<String> withTomato = names(Robolectric.buildActivity(FoodListActivity.class, byMaterial).setup().get());
        assertEquals(Arrays.asList("Tomato and egg stir-fry", "Tomato beef soup"), withTomato);

        CheckBox favourite = detail.findViewById(R.id.btn_favorite);
        // The box starts unchecked, and the click records a FAVORITE action on the server under
        // the key FAVORITE:777, holding food id 1.
        assertFalse(favourite.isChecked());
        favourite.performClick();
        waitFor(() -> server.cookbook.foodActions.containsKey("FAVORITE:777"));
        assertEquals(Arrays.asList("1"), server.cookbook.foodActions.get("FAVORITE:777"));
        // The favourite list, opened through the router, then contains only this recipe.
        assertEquals(Arrays.asList("Tomato and egg stir-fry"), names(open(FoodListActivity.class, "actionType=favorite")));

        // A second detail screen reads the favourite state back from the server, so the box is
        // checked once the materials have loaded.
        FoodDetailActivity again = open(FoodDetailActivity.class, "foodId=1");
        waitFor(() -> ((LinearLayout) again.findViewById(R.id.layout_material)).getChildCount() > 0);
        assertTrue(((CheckBox) again.findViewById(R.id.btn_favorite)).isChecked());
    }

    @Test
    public void aMenuListsItsRecipes() throws Exception {
        // The menu screen's list is R.id.recyclerview rather than swipe_target, so the
        // two-argument names is used, without the first-row text check.
        CookMenuDetailActivity menu = open(CookMenuDetailActivity.class, "menuId=1");
        assertEquals(Arrays.asList("Tomato and egg stir-fry", "Egg fried rice", "Steamed egg custard", "Garlic broccoli"),
                names(menu, R.id.recyclerview));
    }
}

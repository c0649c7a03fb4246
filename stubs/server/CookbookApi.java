/*
 * Stand-in for the recipe backend's paths (not served by any registry), part of StubServer: the
 * recipe list, recipes by category, search by keyword (name or material) and by materials, the
 * recipe detail with its materials and steps, cook menus with their recipes, and the user's
 * actions (FAVORITE, LOVE) on recipes and menus. Seeded from cookbook.json beside this file;
 * "{server}" in the data (image links) becomes the server's URL, the images come from /img/*.
 * Lists are paged by the request's page/count. Actions toggle and need the signed-in user of the
 * "token" cookie (UserAccountApi); a detail tells that user's state (isFavorite/isLove,
 * favoriteState/loveState). Counts are the seeded ones plus the users' actions; opening a detail
 * (a menu's first page) counts a hit. State is kept in memory while the server runs.
 *
 * For tests: foodActions / menuActions ("ACTION:userId" → ids, latest first).
 */
package server;

import static server.StubServer.objects;
import static server.StubServer.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CookbookApi {
    public static final String ACTION_FAVORITE = "FAVORITE";
    public static final String ACTION_LOVE = "LOVE";

    private final StubServer server;
    /** cookbook.json as read, "{server}" not yet replaced. */
    private final JsonObject data;

    /** "ACTION:userId" → foodIds, latest first */
    public final Map<String, List<String>> foodActions = new ConcurrentHashMap<>();
    /** "ACTION:userId" → menuIds, latest first */
    public final Map<String, List<String>> menuActions = new ConcurrentHashMap<>();
    /** foodId / menuId → hits counted since the start */
    private final Map<String, Integer> foodHits = new ConcurrentHashMap<>();
    private final Map<String, Integer> menuHits = new ConcurrentHashMap<>();

    CookbookApi(StubServer server) {
        this.server = server;
        this.data = server.readData("cookbook.json").getAsJsonObject();

        server.route("/api/cookbook/foodList", this::foodList)
                .route("/api/cookbook/categoryFoods", this::categoryFoods)
                .route("/api/cookbook/searchFoods", this::searchFoods)
                .route("/api/cookbook/materialFoods", this::materialFoods)
                .route("/api/cookbook/userActionFoods", this::userActionFoods)
                .route("/api/cookbook/foodDetail", this::foodDetail)
                .route("/api/cookbook/foodAction", this::foodAction)
                .route("/api/cookbook/menuDetail", this::menuDetail)
                .route("/api/cookbook/menuAction", this::menuAction);
    }

    // ---------------------------------------------------------------- data

    /** The seed data with "{server}" replaced by the server's URL. */
    private JsonObject data() {
        return server.withServerUrl(data);
    }

    /** A param as the app sends it; the app sends an unset value as "null". */
    private static String param(StubServer.Call call, String name) {
        String value = call.param(name, "");
        return "null".equals(value) ? "" : value.trim();
    }

    private List<JsonObject> foods() {
        return objects(data().get("foods"));
    }

    private JsonObject findFood(String foodId) {
        for (JsonObject food : foods()) {
            if (string(food, "foodId").equals(foodId)) {
                return food;
            }
        }
        return null;
    }

    private JsonObject findMenu(String menuId) {
        for (JsonObject menu : objects(data().get("menus"))) {
            if (string(menu, "menuId").equals(menuId)) {
                return menu;
            }
        }
        return null;
    }

    private static String key(String action, String userId) {
        return action + ":" + userId;
    }

    /** How many users have taken the action on the id. */
    private static int countUsers(Map<String, List<String>> actions, String action, String id) {
        int count = 0;
        for (Map.Entry<String, List<String>> entry : actions.entrySet()) {
            if (entry.getKey().startsWith(action + ":")) {
                synchronized (entry.getValue()) {
                    if (entry.getValue().contains(id)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static boolean has(Map<String, List<String>> actions, String action, String userId, String id) {
        if (userId == null) {
            return false;
        }
        List<String> ids = actions.get(key(action, userId));
        if (ids == null) {
            return false;
        }
        synchronized (ids) {
            return ids.contains(id);
        }
    }

    /** Adds the id (first) or removes it; answers whether it is now set. */
    private static boolean toggle(Map<String, List<String>> actions, String action, String userId, String id) {
        List<String> ids = actions.computeIfAbsent(key(action, userId), k -> new ArrayList<>());
        synchronized (ids) {
            if (ids.remove(id)) {
                return false;
            }
            ids.add(0, id);
            return true;
        }
    }

    /**
     * A recipe as the app reads it (Food): counts as strings, materialStr "a,b,c", and the state of
     * the user (null: none).
     */
    private JsonObject food(JsonObject food, String userId) {
        JsonObject item = food.deepCopy();
        String foodId = string(food, "foodId");
        item.addProperty("hits", "" + (food.get("hits").getAsInt() + foodHits.getOrDefault(foodId, 0)));
        item.addProperty("loves", "" + (food.get("loves").getAsInt() + countUsers(foodActions, ACTION_LOVE, foodId)));
        item.addProperty("favorites", "" + (food.get("favorites").getAsInt() + countUsers(foodActions, ACTION_FAVORITE, foodId)));
        List<String> names = new ArrayList<>();
        for (JsonObject material : objects(food.get("materials"))) {
            names.add(string(material, "materialName"));
        }
        item.addProperty("materialStr", String.join(",", names));
        item.addProperty("isFavorite", has(foodActions, ACTION_FAVORITE, userId, foodId) ? "1" : "0");
        item.addProperty("isLove", has(foodActions, ACTION_LOVE, userId, foodId) ? "1" : "0");
        return item;
    }

    private List<JsonObject> foodItems(List<JsonObject> foods, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject food : foods) {
            list.add(food(food, userId));
        }
        return list;
    }

    private static boolean usesMaterial(JsonObject food, String material) {
        String wanted = material.toLowerCase(Locale.ROOT);
        for (JsonObject item : objects(food.get("materials"))) {
            if (string(item, "materialName").toLowerCase(Locale.ROOT).contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject page(List<JsonObject> list, StubServer.Call call) {
        return StubServer.page(list, call.intParam("count", 20), call.intParam("page", 1), null);
    }

    private String userIdOf(StubServer.Call call) {
        UserAccountApi.User user = server.user.userOf(call);
        return user != null ? user.userId : null;
    }

    private static JsonObject okMessage(String message, JsonObject data) {
        JsonObject json = StubServer.ok(data);
        json.addProperty("message", message);
        return json;
    }

    // ---------------------------------------------------------------- lists

    private Object foodList(StubServer.Call call) {
        return page(foodItems(foods(), userIdOf(call)), call);
    }

    private Object categoryFoods(StubServer.Call call) {
        String categoryId = param(call, "categoryId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject food : foods()) {
            if (string(food, "categoryId").equals(categoryId)) {
                list.add(food);
            }
        }
        return page(foodItems(list, userIdOf(call)), call);
    }

    /** Recipes whose name, or one of whose materials, holds the keyword (any case). */
    private Object searchFoods(StubServer.Call call) {
        String keyword = param(call, "keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject food : foods()) {
            if (string(food, "name").toLowerCase(Locale.ROOT).contains(keyword) || usesMaterial(food, keyword)) {
                list.add(food);
            }
        }
        return page(foodItems(list, userIdOf(call)), call);
    }

    /** Recipes that use every material of the JSON array "materials". */
    private Object materialFoods(StubServer.Call call) {
        List<String> materials = new ArrayList<>();
        try {
            for (JsonElement material : JsonParser.parseString(param(call, "materials")).getAsJsonArray()) {
                materials.add(material.getAsString());
            }
        } catch (Exception e) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "materials is no JSON array");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject food : foods()) {
            boolean all = true;
            for (String material : materials) {
                all = all && usesMaterial(food, material);
            }
            if (all) {
                list.add(food);
            }
        }
        return page(foodItems(list, userIdOf(call)), call);
    }

    /** The signed-in user's recipes of the action, latest first. */
    private Object userActionFoods(StubServer.Call call) {
        String userId = userIdOf(call);
        if (userId == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        String action = param(call, "action").toUpperCase(Locale.ROOT);
        List<String> ids = foodActions.get(key(action, userId));
        List<JsonObject> list = new ArrayList<>();
        if (ids != null) {
            List<String> copy;
            synchronized (ids) {
                copy = new ArrayList<>(ids);
            }
            for (String foodId : copy) {
                JsonObject food = findFood(foodId);
                if (food != null) {
                    list.add(food);
                }
            }
        }
        return page(foodItems(list, userId), call);
    }

    // ---------------------------------------------------------------- detail and actions

    private Object foodDetail(StubServer.Call call) {
        String foodId = param(call, "foodId");
        JsonObject food = findFood(foodId);
        if (food == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The recipe does not exist");
        }
        foodHits.merge(foodId, 1, Integer::sum);
        return StubServer.ok(food(food, userIdOf(call)));
    }

    private Object foodAction(StubServer.Call call) {
        String userId = userIdOf(call);
        if (userId == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        String action = param(call, "action").toUpperCase(Locale.ROOT);
        if (!ACTION_FAVORITE.equals(action) && !ACTION_LOVE.equals(action)) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Unknown action");
        }
        String foodId = param(call, "foodId");
        if (findFood(foodId) == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The recipe does not exist");
        }
        boolean set = toggle(foodActions, action, userId, foodId);
        return okMessage(message(action, set), food(findFood(foodId), userId));
    }

    /** The menu with one page of its recipes in foodList. */
    private Object menuDetail(StubServer.Call call) {
        String menuId = param(call, "menuId");
        JsonObject menu = findMenu(menuId);
        if (menu == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The menu does not exist");
        }
        int page = call.intParam("page", 1);
        if (page <= 1) {
            menuHits.merge(menuId, 1, Integer::sum);
        }
        String userId = userIdOf(call);
        List<JsonObject> foods = new ArrayList<>();
        for (JsonElement foodId : menu.getAsJsonArray("foodIds")) {
            JsonObject food = findFood(foodId.getAsString());
            if (food != null) {
                foods.add(food);
            }
        }
        JsonObject item = menu.deepCopy();
        item.remove("foodIds");
        item.addProperty("hits", "" + (menu.get("hits").getAsInt() + menuHits.getOrDefault(menuId, 0)));
        item.addProperty("loves", "" + (menu.get("loves").getAsInt() + countUsers(menuActions, ACTION_LOVE, menuId)));
        item.addProperty("favorites", "" + (menu.get("favorites").getAsInt() + countUsers(menuActions, ACTION_FAVORITE, menuId)));
        item.addProperty("foodQty", "" + foods.size());
        item.addProperty("favoriteState", has(menuActions, ACTION_FAVORITE, userId, menuId) ? "1" : "0");
        item.addProperty("loveState", has(menuActions, ACTION_LOVE, userId, menuId) ? "1" : "0");
        item.add("foodList", page(foodItems(foods, userId), call).get("data"));
        return StubServer.ok(item);
    }

    private Object menuAction(StubServer.Call call) {
        String userId = userIdOf(call);
        if (userId == null) {
            return StubServer.fail(UserAccountApi.CODE_LOGIN_REQUIRED, "Please sign in first");
        }
        String action = param(call, "action").toUpperCase(Locale.ROOT);
        if (!ACTION_FAVORITE.equals(action) && !ACTION_LOVE.equals(action)) {
            return StubServer.fail(StubServer.CODE_PARAM_ERROR, "Unknown action");
        }
        String menuId = param(call, "menuId");
        if (findMenu(menuId) == null) {
            return StubServer.fail(StubServer.CODE_NOT_FOUND, "The menu does not exist");
        }
        boolean set = toggle(menuActions, action, userId, menuId);
        JsonObject state = new JsonObject();
        state.addProperty("menuId", menuId);
        state.addProperty("action", action);
        state.addProperty("state", set ? "1" : "0");
        return okMessage(message(action, set), state);
    }

    private static String message(String action, boolean set) {
        if (ACTION_FAVORITE.equals(action)) {
            return set ? "Added to favourites" : "Removed from favourites";
        }
        return set ? "Liked" : "Like removed";
    }
}

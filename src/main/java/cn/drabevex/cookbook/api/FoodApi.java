package cn.drabevex.cookbook.api;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

import java.util.ArrayList;

/**
 * Builds the POST requests of the recipe screens; each starts from the shared base parameters of
 * ActionParamParser and the caller subscribes to run it. Lists are paged by count and page (pages
 * start at 1). The server knows the user by the token cookie; userId is sent as the screens give
 * it.
 */
public class FoodApi {

    /**
     * One recipe with its materials and steps; isFavorite/isLove are for the user.
     */
    public static EasyHttpPost foodDetail(Context context, String foodId, String userId) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // "" + sends a null id as the text "null" rather than leaving the parameter out. The same
        // holds for every id, user and action below.
        params.put("foodId", "" + foodId);
        params.put("userId", "" + userId);
        return EasyHttp.post(context)
                .url("/api/cookbook/foodDetail")
                .params(params);
    }

    /**
     * Toggles the user's action ("FAVORITE" or "LOVE") on a recipe; the answer's message tells the
     * new state.
     */
    public static EasyHttpPost foodAction(Context context, String userId, String foodId, String action) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("userId", "" + userId);
        params.put("foodId", "" + foodId);
        params.put("action", "" + action);
        return EasyHttp.post(context)
                .url("/api/cookbook/foodAction")
                .params(params);
    }

    /**
     * Recipes whose name or materials hold the keyword.
     */
    public static EasyHttpPost searchFoods(Context context, String keyword, int page, int count) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("keyword", "" + keyword);
        params.put("count", "" + count);
        // Pages below 1 are sent as 1, so 0 or -3 both ask for the first page. count goes as
        // given, unchecked.
        params.put("page", page < 1 ? "1" : ("" + page));
        return EasyHttp.post(context)
                .url("/api/cookbook/searchFoods")
                .params(params);
    }

    /**
     * Recipes that use every one of the materials (sent as a JSON array).
     */
    public static EasyHttpPost foodsByMaterials(Context context, ArrayList<String> materialList, int page, int count) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        // A null list is sent as an empty JSON array, "[]".
        params.put("materials", GsonHelper.toJson2(materialList == null ? new ArrayList<String>() : materialList));
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : ("" + page));
        return EasyHttp.post(context)
                .url("/api/cookbook/materialFoods")
                .params(params);
    }

    /**
     * Recipes the user has marked with the action ("FAVORITE" or "LOVE"), latest first.
     */
    public static EasyHttpPost userActionFoods(Context context, String userId, String action, int page, int count) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("userId", "" + userId);
        params.put("action", "" + action);
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : ("" + page));
        return EasyHttp.post(context)
                .url("/api/cookbook/userActionFoods")
                .params(params);
    }

    /**
     * The recipes of one category, paged. Pages below 1 are sent as 1.
     */
    public static EasyHttpPost foodsByCategory(Context context, String categoryId, int page, int count) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("categoryId", "" + categoryId);
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : ("" + page));
        return EasyHttp.post(context)
                .url("/api/cookbook/categoryFoods")
                .params(params);
    }

    /**
     * All recipes, paged. Pages below 1 are sent as 1.
     */
    public static EasyHttpPost foodList(Context context, int page, int count) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : ("" + page));
        return EasyHttp.post(context)
                .url("/api/cookbook/foodList")
                .params(params);
    }

    /**
     * The menu with one page of its recipes in foodList; favoriteState/loveState are for the user.
     */
    public static EasyHttpPost getMenuDetail(Context context, String menuId, int page, int count) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("menuId", "" + menuId);
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : ("" + page));
        // The page is clamped as for the lists above, and it pages the recipes inside the menu.
        return EasyHttp.post(context)
                .url("/api/cookbook/menuDetail")
                .params(params);
    }

    /**
     * Toggles the user's action ("FAVORITE" or "LOVE") on a menu.
     */
    public static EasyHttpPost sendMenuAction(Context context, String userId, String menuId, String action) {
        ArrayMap<String, String> params = ActionParamParser.createParams(context);
        params.put("userId", "" + userId);
        params.put("menuId", "" + menuId);
        params.put("action", "" + action);
        return EasyHttp.post(context)
                .url("/api/cookbook/menuAction")
                .params(params);
    }
}

/*
 * Keeps up to 100 recent search keywords, newest first, as one ";"-terminated string stored
 * through SpUtils under "sp_food_search_history". addKeyword and removeKeyword edit that string,
 * and loadKeywords splits it back into a list.
 */
package cn.drabevex.cookbook.history;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.common.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistory {
    // 添加搜索记录
    public static void addKeyword(Context context, String keyword) {
        String allkeys = SpUtils.getString2(context, "sp_food_search_history", "");
        // Matching is by whole entry, so removing "egg" leaves "fried egg;" intact.
        if((";" + allkeys).contains(";" + keyword + ";")) {
            // The prepended ";" lets the first entry match too, and substring(1) drops it again.
            // For example, "egg;rice;" with "rice" becomes ";egg;" and then "egg;".
            allkeys = (";" + allkeys).replace(";" + keyword + ";", ";").substring(1);
        }
        String[] array = allkeys.split(";");
        if(array != null && array.length > 99) {
            array = Arrays.copyOfRange(array, 0, 99);
        }

        StringBuilder sb = new StringBuilder();
        // The keyword goes in front, so adding "rice" gives "rice;egg;". A keyword that itself
        // contains ";" is stored as several entries.
        sb.append(keyword).append(";");
        for(String key : array) {
            sb.append(key).append(";");
        }
        SpUtils.putString2(context, "sp_food_search_history", sb.toString());
    }
    // 清除搜索记录
    public static void clear(Context context) {
        SpUtils.putString2(context, "sp_food_search_history", "");
    }
    // 删除某一条搜索记录
    public static void removeKeyword(Context context, String keyword) {
        String allkeys = SpUtils.getString2(context, "sp_food_search_history", "");
        if((";" + allkeys).contains(";" + keyword + ";")) {
            allkeys = (";" + allkeys).replace(";" + keyword + ";", ";").substring(1);
        }
        SpUtils.putString2(context, "sp_food_search_history", allkeys);
    }

    // 读取搜索历史
    public static List<String> loadKeywords(Context context) {
        List<String> list = new ArrayList<String>();
        String allkeys = SpUtils.getString2(context, "sp_food_search_history", "");
        if(TextUtils.isEmpty(allkeys)) {
            return list;
        }
        // split drops trailing empty strings, so "rice;;" loads as ["rice"]. The list from
        // Arrays.asList is fixed-size, unlike the empty ArrayList returned above.
        return Arrays.asList(allkeys.split(";"));
    }
}

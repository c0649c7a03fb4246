/*
 * Stores recent search keywords newest first as one ";"-terminated string in the
 * "sp_search_history" preference. Adding a keyword moves it to the front and caps the list at 100;
 * removal matches whole entries only.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.common.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistory {
    public static void addKeyword(Context context, String keyword){
        // An empty keyword is not kept: its "" + ";" would match every separator and merge the
        // whole history into one entry.
        if(TextUtils.isEmpty(keyword)){
            return;
        }
        String oldSearchHistory = SpUtils.getString2(context, "sp_search_history", "");
        // Whole-entry matching: removing "ab" leaves "cab;" untouched.
        if((";" + oldSearchHistory).contains(";" + keyword + ";")){
            oldSearchHistory = (";" + oldSearchHistory).replace(";" + keyword + ";", ";").substring(1);
        }
        // At most 99 older keywords remain, so the saved list holds 100 with the new one.
        String[] splits = oldSearchHistory.split(";");
        if(splits != null && splits.length > 99){
            splits = Arrays.copyOfRange(splits, 0, 99);
        }
        StringBuilder searchHistoryBuilder = new StringBuilder();
        searchHistoryBuilder.append(keyword).append(";");
        for (String split : splits) {
            searchHistoryBuilder.append(split).append(";");
        }
        SpUtils.putString2(context, "sp_search_history", searchHistoryBuilder.toString());
    }

    /**
     * Example: "a;b;c;" becomes ";a;b;c;", then ";a;c;", and the leading ";" is cut, giving
     * "a;c;". A keyword not in the list leaves the string unchanged.
     */
    public static void removeKeyword(Context context, String keyword){
        String oldSearchHistory = SpUtils.getString2(context, "sp_search_history", "");
        if((";" + oldSearchHistory).contains(";" + keyword + ";")){
            oldSearchHistory = (";" + oldSearchHistory).replace(";" + keyword + ";", ";").substring(1);
        }
        SpUtils.putString2(context, "sp_search_history", oldSearchHistory);
    }

    public static void clear(Context context){
        SpUtils.putString2(context, "sp_search_history", "");
    }

    /**
     * Splitting drops the trailing empty entry, so "a;c;" gives ["a", "c"]. That list is
     * fixed-size: callers cannot add or remove items. Empty history gives a new, empty, modifiable
     * list.
     */
    public static List<String> getKeywords(Context context){
        List<String> goodsList = new ArrayList<>();
        String oldSearchHistory = SpUtils.getString2(context, "sp_search_history", "");
        if(!TextUtils.isEmpty(oldSearchHistory)){
            return Arrays.asList(oldSearchHistory.split(";"));
        }
        return goodsList;
    }
}

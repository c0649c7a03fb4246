/*
 * Keeps a most-recent-first history of viewed Food and CookMenu objects in files under the app
 * data directory. An index file named by md5Name of HISTORY_KEY holds ";"-terminated keys such as
 * "food_<id>" or "menu_<id>". Each object's JSON sits in its own file, named by md5Name of its
 * key. addRecord writes both files, removeRecord and clear rewrite only the index, and loadHistory
 * walks the index in order to rebuild the objects.
 */
package cn.drabevex.cookbook.history;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.cookbook.entity.CookMenu;
import cn.drabevex.cookbook.entity.Food;

import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.files.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowsingHistory {
    public static final String HISTORY_KEY = "BROWSING_HISTORY_FOOD_AND_MENU";

    /**
     * Any object other than Food or CookMenu yields an empty key.
     */
    private static String buildKey(Object obj) {
        String hisoryKey = "";
        if(obj instanceof Food) {
            hisoryKey = "food_" + ((Food) obj).getFoodId();
        } else if(obj instanceof CookMenu) {
            hisoryKey = "menu_" + ((CookMenu) obj).getMenuId();
        }
        return hisoryKey;
    }

    // 添加历史记录
    public static void addRecord(Context context, Object object) {
        String allkeys = FileUtil.readFile(context, new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(HISTORY_KEY)));
        allkeys = TextUtils.isEmpty(allkeys) ? "" : allkeys;

        String hisoryKey = buildKey(object);

        // Removing the old entry first moves a revisited item to the front instead of listing it
        // twice.
        if(allkeys.contains(hisoryKey + ";")) {
            allkeys = allkeys.replace(hisoryKey + ";", "");
        }
        // An empty index splits into one empty string, so the first write is "food_1;;". That
        // extra entry vanishes at the next split, which drops trailing empty strings.
        String[] array = allkeys.split(";");
        // At most 99 older keys are kept, plus the new one, so the index holds at most 100
        // entries.
        if(array != null && array.length > 99) {
            array = Arrays.copyOfRange(array, 0, 99);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(hisoryKey).append(";");
        for(String key : array) {
            sb.append(key).append(";");
        }

        FileUtil.writeFile(context, sb.toString(), new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(HISTORY_KEY)));
        FileUtil.writeFile(context, GsonHelper.toJson2(object), new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(hisoryKey)));
    }

    // 清除历史记录
    public static void clear(Context context) {
        // Only empties the index; the per-item JSON files stay on disk, but loadHistory no longer
        // reaches them.
        FileUtil.writeFile(context, "", new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(HISTORY_KEY)));
    }
    // 删除某一条历史记录
    public static void removeRecord(Context context, Object object) {
        String allkeys = FileUtil.readFile(context, new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(HISTORY_KEY)));
        allkeys = TextUtils.isEmpty(allkeys) ? "" : allkeys;
        String hisoryKey = buildKey(object);

        if(!TextUtils.isEmpty(allkeys) && allkeys.contains(hisoryKey + ";")) {
            allkeys = allkeys.replace(hisoryKey + ";", "");
        }

        // The item's JSON file is left in place, and a later addRecord for the same key overwrites
        // it.
        FileUtil.writeFile(context, allkeys, new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(HISTORY_KEY)));
    }

    // 读取浏览历史
    public static List<Object> loadHistory(Context context) {
        List<Object> list = new ArrayList<Object>();
        String allkeys = FileUtil.readFile(context, new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(HISTORY_KEY)));
        allkeys = TextUtils.isEmpty(allkeys) ? "" : allkeys;
        String[] array = allkeys.split(";");
        String jsonStr;
        for(int i = 0; i < array.length; i++) {
            jsonStr = FileUtil.readFile(context, new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(array[i])));
            if(!TextUtils.isEmpty(jsonStr)) {
                Object obj = null;
                // The class to parse into comes from a substring test with "food" checked first,
                // so a key containing both words is read as Food.
                if (array[i].contains("food")) {
                    obj = GsonHelper.fromJson2(jsonStr, Food.class);
                    // Entries whose file is empty, whose JSON parses to null or whose id is empty
                    // are skipped, so the list can be shorter than the index.
                    if (obj != null && !TextUtils.isEmpty(((Food) obj).getFoodId())) {
                        list.add(obj);
                    }
                } else if (array[i].contains("menu")) {
                    obj = GsonHelper.fromJson2(jsonStr, CookMenu.class);
                    if (obj != null && !TextUtils.isEmpty(((CookMenu) obj).getMenuId())) {
                        list.add(obj);
                    }
                }
            }
        }
        return list;
    }
}

/*
 * Keeps a most-recent-first list of viewed goods on disk: one text file holds item ids, each
 * followed by ";", and one JSON file per item holds the full Goods. addGoods moves an id to the
 * front and rewrites that item's JSON. removeGoods and clear edit only the id list. getGoods walks
 * the id list and loads each item's JSON, so the list alone decides order and membership.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.files.FileUtil;
import com.dalviria.easyandroid.common.json.GsonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowsingHistory {
    public static final String BROWSING_HISTORY_KEY = "BROWSING_HISTORY";

    public static void addGoods(Context context, Goods goods){
        // Every method builds this same path from the data directory and the file name
        // CacheDir.md5Name derives from BROWSING_HISTORY_KEY, so all of them share one history
        // file.
        File historyFile = new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(BROWSING_HISTORY_KEY));
        String oldBrowsingHistory = FileUtil.readFile(context, historyFile);
        if(TextUtils.isEmpty(oldBrowsingHistory)){
            oldBrowsingHistory = "";
        }
        // Viewing an item already in the history moves its id to the front instead of adding a
        // second entry.
        if(oldBrowsingHistory.contains(goods.getItemId() + ";")){
            oldBrowsingHistory = oldBrowsingHistory.replace(goods.getItemId() + ";", "");
        }
        String[] splits = oldBrowsingHistory.split(";");
        // At most 99 older ids are kept, so with the new one the list holds 100; from 120 old ids,
        // the 21 oldest are dropped.
        if(splits != null && splits.length > 99){
            splits = Arrays.copyOfRange(splits, 0, 99);
        }
        StringBuilder browsingHistoryBuilder = new StringBuilder();
        browsingHistoryBuilder.append(goods.getItemId()).append(";");
        for (String split : splits) {
            browsingHistoryBuilder.append(split).append(";");
        }
        FileUtil.writeFile(context, browsingHistoryBuilder.toString(), new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(BROWSING_HISTORY_KEY)));
        // The item's JSON is rewritten on every view, so getGoods returns the most recently seen
        // copy of each item.
        FileUtil.writeFile(context, GsonHelper.toJson2(goods), new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(goods.getItemId())));
    }

    public static void removeGoods(Context context, Goods goods){
        File historyFile = new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(BROWSING_HISTORY_KEY));
        String oldBrowsingHistory = FileUtil.readFile(context, historyFile);
        if(TextUtils.isEmpty(oldBrowsingHistory)){
            oldBrowsingHistory = "";
        }
        // An id absent from the list leaves the text unchanged, and the file is still rewritten
        // with it.
        if(!TextUtils.isEmpty(oldBrowsingHistory) && oldBrowsingHistory.contains(goods.getItemId() + ";")){
            oldBrowsingHistory = oldBrowsingHistory.replace(goods.getItemId() + ";", "");
        }
        FileUtil.writeFile(context, oldBrowsingHistory, new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(BROWSING_HISTORY_KEY)));
    }

    public static void clear(Context context){
        File historyFile = new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(BROWSING_HISTORY_KEY));
        FileUtil.writeFile(context, "", historyFile);
    }

    /**
     * Returns goods newest first. Ids whose JSON file is missing or empty, or whose JSON parses
     * without an item id, are skipped, so the result can be shorter than the id list; an empty
     * history gives an empty list.
     */
    public static List<Goods> getGoods(Context context){
        List<Goods> goodsList = new ArrayList<>();
        String oldBrowsingHistory = FileUtil.readFile(context, new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(BROWSING_HISTORY_KEY)));
        if(TextUtils.isEmpty(oldBrowsingHistory)){
            oldBrowsingHistory = "";
        }
        String[] splits = oldBrowsingHistory.split(";");
        for(String split : splits){
            String goodsText = FileUtil.readFile(context, new File(CacheDir.getDataDir(context) + File.separator + CacheDir.md5Name(split)));
            if(!TextUtils.isEmpty(goodsText)){
                Goods goods = GsonHelper.fromJson2(goodsText, Goods.class);
                if(goods != null && !TextUtils.isEmpty(goods.getItemId())){
                    goodsList.add(goods);
                }
            }
        }
        return goodsList;
    }
}

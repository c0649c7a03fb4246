/*
 * Shows search results with the goods_search_list_item layout and ads turned off, and shows a mark
 * title on at most one row: the first bound row whose item id equals itemId and whose source is
 * "alimama".
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.text.TextUtils;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public class GoodsSearchListAdapter extends GoodsListAdAdapter {
    private String itemId;
    /**
     * -1 means no row is marked yet; setItemId resets it so that the next matching row to bind
     * takes the mark.
     */
    private int markPosition = -1;
    private int columnCount;

    public GoodsSearchListAdapter(EasyActivity activity) {
        super(activity, R.layout.goods_search_list_item);
        adEnabled = false;
    }

    @Override
    public void bindItem(ViewHolder holder, Goods data, int position) {
        super.bindItem(holder, data, position);
        if (data != null) {
            if (markPosition == -1 && TextUtils.equals(data.getItemId(), itemId) && TextUtils.equals(data.getItemFrom(), "alimama")) {
                markPosition = position;
            }
            holder.setVisible(R.id.goods_search_list_mark_title, markPosition == position);
        }
    }

    /**
     * The search cursor: the item id the previous page's answer gave as mamaBeginItemId.
     */
    public String getItemId() {
        return itemId;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
        markPosition = -1;
    }

    /**
     * Only stored here and read back through getColumnCount; this adapter does not use it itself.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}

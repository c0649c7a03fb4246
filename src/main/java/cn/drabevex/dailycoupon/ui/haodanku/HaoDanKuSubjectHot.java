package cn.drabevex.dailycoupon.ui.haodanku;

import java.util.List;

/**
 * A subject post of the "good goods" list: its time, share count, copy text and the goods shown
 * with it.
 */
public class HaoDanKuSubjectHot {
    /**
     * Time text as it is shown.
     */
    private String addTime;
    private String shareTimes;
    /**
     * A CharSequence so styled text (spans from HTML) can be kept.
     */
    private CharSequence copyText;
    /**
     * Goods parsed by HaoDanKuGoodsParser; an entry without an item id is a plain picture.
     */
    private List<HaoDanKuGoods> itemData;

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setShareTimes(String shareTimes) {
        this.shareTimes = shareTimes;
    }

    public CharSequence getCopyText() {
        return copyText;
    }

    public void setCopyText(CharSequence copyText) {
        this.copyText = copyText;
    }

    public List<HaoDanKuGoods> getItemData() {
        return itemData;
    }

    public void setItemData(List<HaoDanKuGoods> itemData) {
        this.itemData = itemData;
    }
}

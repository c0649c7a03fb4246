package cn.drabevex.dailycoupon.ui.haodanku;

import cn.drabevex.dailycoupon.ui.goods.Goods;

/**
 * A goods of the HaoDanKu lists: a {@link Goods} plus the copy text written for sharing it.
 */
public class HaoDanKuGoods extends Goods {
    private static final long serialVersionUID = 1L;

    /**
     * The parser always fills this with trimmed plain text, so never null there.
     */
    private String copyContent;

    public String getCopyContent() {
        return copyContent;
    }

    public void setCopyContent(String copyContent) {
        this.copyContent = copyContent;
    }
}

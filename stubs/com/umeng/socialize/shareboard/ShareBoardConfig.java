// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): share board settings.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    boolean cancelButtonVisible = true;

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        this.cancelButtonVisible = visible;
        return this;
    }

    public boolean isCancelButtonVisible() {
        return cancelButtonVisible;
    }
}

// Stand-in for the GDT (Tencent) ad SDK's ADSize (com.qq.e, not served by any registry): the
// requested width and height (-1 full width, -2 auto height).
package com.qq.e.ads.nativ;

public class ADSize {

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

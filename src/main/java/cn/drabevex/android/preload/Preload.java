package cn.drabevex.android.preload;

import java.io.Serializable;

/**
 * One remote config entry of /api/common/preloadlist; PreloadLoader stores the value under the
 * key.
 */
public class Preload implements Serializable {
    /**
     * Fixed, so serialized copies stay readable when the fields change.
     */
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Holds one share token for a goods item: its item id, source URL, short URL and token text, all
 * set through setters. Equality and hash code depend on originalUrl alone. Two instances with the
 * same URL but different tokens therefore count as the same object, for example in a HashSet.
 */
package cn.drabevex.android.taotoken;

import java.io.Serializable;

public class TaoToken implements Serializable {
    private static final long serialVersionUID = 1L;
    private String itemId;
    private String originalUrl;
    private String shortUrl;
    private String taoToken;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaoToken that = (TaoToken) o;

        // This null-aware comparison treats two null URLs as equal, and it ignores itemId,
        // shortUrl and taoToken.
        return originalUrl != null ? originalUrl.equals(that.originalUrl) : that.originalUrl == null;

    }

    public String getItemId() {
        return itemId;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getTaoToken() {
        return taoToken;
    }

    @Override
    public int hashCode() {
        return originalUrl != null ? originalUrl.hashCode() : 0;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setTaoToken(String taoToken) {
        this.taoToken = taoToken;
    }
}

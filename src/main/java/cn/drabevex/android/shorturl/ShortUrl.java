/*
 * Holds a short URL and the long URL it stands for. Equality and hash codes use both fields,
 * compared null-safely, and an instance is equal only to another object of exactly this class.
 */
package cn.drabevex.android.shorturl;

import java.io.Serializable;
import java.util.Objects;

public class ShortUrl implements Serializable {
    private String shortUrl;
    private String longUrl;

    public ShortUrl() {
    }

    public ShortUrl(String shortUrl, String longUrl) {
        this.shortUrl = shortUrl;
        this.longUrl = longUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getLongUrl() {
        return longUrl;
    }

    public void setLongUrl(String longUrl) {
        this.longUrl = longUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() instead of using instanceof means a subclass instance is never
        // equal to a ShortUrl.
        if (o == null || getClass() != o.getClass()) return false;
        ShortUrl shortUrl1 = (ShortUrl) o;
        return Objects.equals(shortUrl, shortUrl1.shortUrl) && Objects.equals(longUrl, shortUrl1.longUrl);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects always get equal hash codes.
        return Objects.hash(shortUrl, longUrl);
    }
}

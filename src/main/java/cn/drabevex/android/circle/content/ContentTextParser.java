package cn.drabevex.android.circle.content;

import android.text.TextUtils;

import java.util.List;

/**
 * Reads the plain parts of a post or comment content list.
 */
public class ContentTextParser {

    /**
     * The dataContent of the text entries, one line each; "" for a null or empty list.
     */
    public static String toPlainText(List<ContentInfo> contentInfoList) {
        StringBuilder sb = new StringBuilder();
        // The null check sits in the loop condition, so a null list runs no passes.
        for (int i = 0; contentInfoList != null && i < contentInfoList.size(); i++) {
            ContentInfo contentInfo = contentInfoList.get(i);
            // Null entries, other types and empty text are skipped, and none of them leaves a
            // blank line.
            if (contentInfo != null && TextUtils.equals(contentInfo.getDataType(), ContentInfo.TYPE_TEXT) && !TextUtils.isEmpty(contentInfo.getDataContent())) {
                // The separator goes only between kept entries: text "a", an image, then text "b"
                // gives "a\nb".
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(contentInfo.getDataContent());
            }
        }
        return sb.toString();
    }

    /**
     * The dataContent of the first image entry, or null when there is none.
     */
    public static String firstImageUrl(List<ContentInfo> contentInfoList) {
        for (int i = 0; contentInfoList != null && i < contentInfoList.size(); i++) {
            ContentInfo contentInfo = contentInfoList.get(i);
            // An image entry with empty content is passed over, and the next one is tried.
            if (contentInfo != null && TextUtils.equals(contentInfo.getDataType(), ContentInfo.TYPE_IMAGE) && !TextUtils.isEmpty(contentInfo.getDataContent())) {
                return contentInfo.getDataContent();
            }
        }
        return null;
    }
}

/*
 * Turns one string holding several values into pieces. Text with ';' is split on it, text with
 * both '[' and ']' is parsed as a JSON array, text with none of these three characters becomes a
 * single element, and empty input gives null. splitToArray and splitToList share these rules,
 * firstOf takes the first array piece, and isPlainString tests for the single-element case.
 */
package com.dalviria.easyandroid.graphics;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.dalviria.easyandroid.common.json.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringArrayUtils {

    /**
     * Returns "" rather than null for empty input or no pieces; "a;b" gives "a".
     */
    public static String firstOf(String string) {
        String[] array = splitToArray(string);
        if (null != array && array.length > 0) {
            return array[0];
        } else {
            return "";
        }
    }

    public static String[] splitToArray(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // ';' takes priority over brackets: ["a;b"] is split on the semicolon, not parsed as JSON.
        if (string.contains(";")||string.contains("[")||string.contains("]")) {
            if (string.contains(";")) {
                // split drops trailing empty strings, so ";" yields no pieces and falls through;
                // with no brackets the method then returns null.
                if (string.split(";").length > 0) {
                    return string.split(";");
                }
            }

            if (string.contains("[") && string.contains("]")) {
                JsonArray array = GsonHelper.fromJson2(string, JsonArray.class);
                // A parse result of null produces an empty array rather than null.
                String[] result = new String[null == array ? 0 : array.size()];
                for (int i = 0; null != array && i < array.size(); i++) {
                    result[i] = array.get(i).getAsString();
                }
                return result;
            }
        } else {
            return new String[]{string};
        }
        return null;
    }

    public static List<String> splitToList(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        if (string.contains(";")||string.contains("[")||string.contains("]")) {
            if (string.contains(";")) {
                if (string.split(";").length > 0) {
                    // Arrays.asList gives a fixed-size list, unlike the ArrayList returned by the
                    // other branches.
                    return Arrays.asList(string.split(";"));
                }
            }
            if (string.contains("[") && string.contains("]")) {
                JsonArray array = GsonHelper.fromJson2(string, JsonArray.class);
                List<String> result = new ArrayList<>();
                for (int i = 0; null != array && i < array.size(); i++) {
                    result.add(array.get(i).getAsString());
                }
                return result;

            }
        } else {
            List<String> result = new ArrayList<>();
            result.add(string);
            return result;
        }
        return null;
    }

    public static boolean isPlainString(String string) {
        return !TextUtils.isEmpty(string) && !string.contains(";") && !string.contains("[") && !string.contains("]");
    }
}

package com.dalviria.easyandroid.text;

import android.annotation.SuppressLint;

import java.util.Locale;

public class UnicodeEscaper {

    public static String unescape(String str) {
        int i = 0, len = str.length();
        char c;
        StringBuilder st = new StringBuilder(len);
        while (i < len) {
            c = str.charAt(i++);
            if (c == '\\') {
                c = str.charAt(i++);
                if (c == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        c = str.charAt(i++);
                        switch (c) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + c - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + c - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + c - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }

                    }
                    st.append((char) value);
                } else {
                    if (c == 't') {
                        c = '\t';
                    } else if (c == 'r') {
                        c = '\r';
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 'f') {
                        c = '\f';
                    }
                    st.append(c);
                }
            } else {
                st.append(c);
            }
        }
        return st.toString();
    }

    @SuppressLint("DefaultLocale")
    public static String escape(String str) {
        char[] chars = str.toCharArray();
        Character.UnicodeBlock ub;
        StringBuilder st = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (chars[i] < 10) {
                st.append("\\u000").append((int) chars[i]);
            } else {
                ub = Character.UnicodeBlock.of(chars[i]);
                if (ub == Character.UnicodeBlock.BASIC_LATIN) {
                    // 英文及数字等
                    st.append(chars[i]);
                } else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                    // 全角半角字符
                    short HHH = (short) chars[i];
                    char c = (char) (HHH - 65248);
                    st.append(c);
                } else {
                    st.append(("\\u" + String.format(Locale.CHINA, "%04x", (int) chars[i])).toLowerCase(Locale.CHINA));
                }
            }
        }
        return st.toString();
    }
}

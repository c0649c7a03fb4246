/*
 * Small text helpers that produce lowercase hex from byte arrays, a throwable's stack trace as a
 * string, a null-or-empty check, spreadsheet-style column letters from an index, and byte counts
 * scaled to B, KB, MB, GB or TB.
 */
package com.dalviria.easyandroid.text;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

public class DataFormat {
    /**
     * cast byte to hex
     *
     * @param bytes bytes
     * @return hex
     */
    public static String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF reads the byte as unsigned, so -1 becomes 255 and prints "ff"
            // instead of a sign-extended int.
            String tmp = Integer.toHexString(b & 0XFF);
            // Pads single digits so that every byte takes two characters: 10 gives "0a".
            if (tmp.length() == 1)
                result.append('0');
            result.append(tmp);
        }
        return result.toString();
    }

    /**
     * get stack trace message
     *
     * @param tr throwable
     * @return stack trace message
     */
    public static String stackTraceOf(Throwable tr) {
        if (tr == null)
            return null;
        // The trace is printed into an in-memory buffer and converted to a string with the default
        // charset.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            tr.printStackTrace(new PrintStream(bos));
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
            }
        }
        return bos.toString();
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() != 0;
    }

    /**
     * 获取列名
     *
     * @param col 列序号
     * @return string
     */
    public static String columnName(int col) {
        StringBuilder result = new StringBuilder();
        String candi = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (col == 0)
            return candi.charAt(0) + "";

        int left = col;
        // Writes col in base 26 with A as digit 0, most significant digit first: 25 gives "Z"; 26
        // gives remainder 0 ("A") and then 1 ("B"), so "BA"; 27 gives "BB".
        while (left > 0) {
            if (left < 26) {
                result.insert(0, candi.charAt(left));
                left = 0;
            } else {
                int mod = left % 26;
                result.insert(0, candi.charAt(mod));
                left = (left - mod) / 26;
            }
        }
        return result.toString();
    }

    /**
     * 格式化文件大小
     *
     * @param size 字节
     * @return 格式化
     */
    public static String formatSize(long size) {
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        StringBuilder result = new StringBuilder();
        int posUnit = 0;
        // Precision grows with the unit: one decimal for KB, two for MB, three for GB and four for
        // TB, each rounded by String.format; Locale.US keeps the decimal separator a dot, so 1536
        // gives "1.5 KB".
        if (size < 1024) {
            result.append(size);
        } else if (size < 1024 * 1024) {
            double d = size / 1024.0;
            result.append(String.format(Locale.US, "%.1f", d));
            posUnit = 1;
        } else if (size < 1024 * 1024 * 1024) {
            double d = size / (1024.0 * 1024);
            result.append(String.format(Locale.US, "%.2f", d));
            posUnit = 2;
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            double d = size / (1024.0 * 1024.0 * 1024.0);
            result.append(String.format(Locale.US, "%.3f", d));
            posUnit = 3;
        } else {
            double d = size / (1024.0 * 1024.0 * 1024.0 * 1024.0);
            result.append(String.format(Locale.US, "%.4f", d));
            posUnit = 4;
        }
        result.append(' ').append(units[posUnit]);
        return result.toString();
    }
}

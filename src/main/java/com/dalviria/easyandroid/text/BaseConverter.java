/*
 * Converts between non-negative ints and strings in a positional base whose digits are the
 * characters of a given alphabet, with the alphabet's length as the base. The letter variants use
 * a to z as base 26.
 */
package com.dalviria.easyandroid.text;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 进制转换类
 */
public class BaseConverter {

    /**
     * 将数字转换成以 a-z 表示的二十六进制字符串
     */
    public static String encodeLetters(int myDecimal) {
        return encode("abcdefghijklmnopqrstuvwxyz", myDecimal);
    }

    /**
     * 按自定义的进制对照字符串把数字转换成对应进制的字符串，对照字符串的长度即为进制数
     *
     * @param definePass 进制对照字符串，例如"abcdefg"，那么a代表0，b代表1，c代表2，依此类推
     * @param myDecimal  输入数字
     * @return 对应进制的字符串
     */
    public static String encode(String definePass, int myDecimal) {
        StringBuilder result = new StringBuilder("");
        final int n = definePass.trim().length();

        // Zero needs its own case because the loop below would produce an empty string.
        if (myDecimal == 0) {
            result.append(definePass.charAt(0));
        } else {
            Stack<Character> baseChars = new Stack<>();

            // Collects digits least significant first, then the stack reverses them. For example,
            // 55 in base 26 gives remainder 3 ('d') and then 2 ('c'), so the result is "cd". A
            // negative input yields a negative remainder, and charAt throws.
            while (myDecimal != 0) {
                baseChars.push(definePass.charAt(myDecimal % n));
                myDecimal /= n;
            }

            while (!baseChars.isEmpty()) {
                result.append(baseChars.pop());
            }
        }

        return result.toString();
    }

    /**
     * 把以 a-z 表示的二十六进制字符串转换为十进制数值
     */
    public static int decodeLetters(String str) {
        return decode("abcdefghijklmnopqrstuvwxyz", str);
    }

    /**
     * 按自定义的进制对照字符串把对应进制的字符串转换为十进制数字
     *
     * @param definePass 进制对照字符串，例如 7 进制就写7个字符 "abcdefg"，a=0, b=1, c=2，依此类推
     * @param str        需要转换的进制字符串
     * @return 输出对应的10进制数字，输入为空时返回0
     * <p>
     * 例如输入 "abcdefg" 对照字符串和 aba，那么表示 0 * 1 + 1 * 7 + 0 * 7 * 7 = 7，返回7
     */
    public static int decode(String definePass, String str) {

        if (str == null || "".equals(str.trim())) {
            return 0;
        }

        final int n = definePass.trim().length();
        Map<String, Integer> map = new HashMap<String, Integer>();

        char[] digArr = definePass.trim().toCharArray();
        int counter = 0;
        for (char ii : digArr) {
            // If the alphabet repeats a character, its last position wins.
            map.put(ii + "", counter);
            counter++;
        }

        StringBuilder inputSb = new StringBuilder(str.trim());
        inputSb.reverse();
        String reservreBaseNStr = inputSb.toString();

        int result = 0;
        // Weights each digit by n raised to its position from the right, so "cd" reverses to "dc"
        // and gives 3*1 + 2*26 = 55. A character missing from the alphabet makes map.get return
        // null, and unboxing it throws NullPointerException. Long inputs can overflow int.
        for (int i = 0; i < reservreBaseNStr.length(); i++) {
            Double mulRe = Math.pow(n, i);
            int mulResult = mulRe.intValue();
            result += mulResult * map.get(reservreBaseNStr.charAt(i) + "");
        }

        return result;
    }

    public static void printDemo(String[] args) {
        System.out.println(encode("abcdefghijklmnopqrstuvwxyz", 55));
        System.out.println(decode("abcdefghijklmnopqrstuvwxyz", "cd"));
    }
}

package com.mobile.clean.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils for initials
 *
 */
public class InitialUtils {

    /**
     * Null or blank names give "". A leading Latin letter gives that letter in upper case, and a
     * leading Chinese character gives its pinyin in upper case.
     */
    public static String getInitial(String name) {
        if (name != null) {
            String sortString;
            String trimName = trim(name);
            if (trimName.length() > 0) {
                sortString = String.valueOf(trimName.charAt(0));
            }else {
                return "";
            }
            if (containsChinese(sortString)) {
                sortString = PinyinUtils.getPinyin(sortString).toUpperCase();
            } else if (isAsciiLetter(trimName)) {
                sortString = sortString.toUpperCase();
            }
            return sortString;
        } else {
            return "";
        }
    }

    public static String trim(String str) {
        if (str == null || "".equals(str)) {
            return "";
        }
        // Strips ideographic spaces (U+3000), no-break spaces (U+00A0) and whitespace from both
        // ends. String.trim would leave the first two.
        return str.replaceAll("^[\u3000\u00A0\\s]*", "")
                .replaceAll("[\u3000\u00A0\\s]*$", "");
    }


    /***
     * whether contains chinese
     */
    private static boolean containsChinese(String str) {
        // The range covers the common CJK unified ideographs. find() is true if any character
        // matches.
        String regEx = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(str);
        return matcher.find();
    }

    /***
     * if is ASCII letter
     */
    private static boolean isAsciiLetter(String str) {
        // Requires a non-empty string; getInitial checks the length first.
        char first = str.toCharArray()[0];
        return (first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z');
    }
}

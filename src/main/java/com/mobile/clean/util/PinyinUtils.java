/*
 * Converts Chinese text to toneless, lower-case pinyin with pinyin4j, one character at a time.
 */
package com.mobile.clean.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    /**
     * Pinyin of each Chinese character in lower case without tones (the first reading of a
     * character with several); other characters are kept as they are. For example "微信" gives
     * "weixin".
     */
    public static String getPinyin(String text) {
        // The format is built fresh on each call: lower case, no tone marks, and ü written as v.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder builder = new StringBuilder();
        // Readings are joined with no separator, so the two characters in the example above give
        // "weixin", not "wei xin".
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // A bad format combination is only logged; readings stays null and the character
                // is kept as it is.
                Logger.printError(e);
            }
            if (readings != null && readings.length > 0) {
                // Only the first reading is used for a character with several, so the surrounding
                // text plays no part in choosing one.
                builder.append(readings[0]);
            } else {
                // pinyin4j gives no readings for non-Chinese characters, so they are copied as
                // they are. For example, "QQ微信" gives "QQweixin".
                builder.append(c);
            }
        }
        return builder.toString();
    }
}

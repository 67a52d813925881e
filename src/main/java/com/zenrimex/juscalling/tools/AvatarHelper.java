/*
 * Derives a one-character avatar label from a display name and picks a background color for a
 * label. calculateIdenticalName chooses the character, using isPhoneNumber and getLastDigit for
 * number-like names. getBackgroundColorByName maps a string to an entry of the avatar color array,
 * which it caches in a static field on first use.
 */
package com.zenrimex.juscalling.tools;

import android.content.res.Resources;
import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.ChineseHelper;
import com.zenrimex.juscalling.R;

import java.util.regex.Pattern;

public class AvatarHelper {

    /**
     * Loaded from resources on the first color lookup and reused by every later call, whatever
     * Resources those calls pass.
     */
    private static int[] sColorArray;

    public static String calculateIdenticalName(String name) {
        if (name != null) {
            name = name.trim();
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        final int lastIndex = name.length() - 1;
        // The last character of the trimmed input, taken before punctuation is stripped, so "!!!"
        // still yields "!".
        final String defString = name.substring(lastIndex);

        name = name.replaceAll("\\p{P}|\\p{S}","").trim();
        if (TextUtils.isEmpty(name)) {
            return defString;
        }

        // Examples: "12 34" gives "4", a name containing Chinese gives its last character, "anna"
        // gives "a".
        if (isPhoneNumber(name)) {
            return getLastDigit(name, defString);
        } else if (ChineseHelper.containsChinese(name)) {
            return name.substring(name.length() - 1);
        } else {
            return name.substring(0, 1);
        }
    }

    private static boolean isPhoneNumber(String number) {
        return Pattern.compile("^[+]?[0-9 ]+$")
                .matcher(number)
                .matches();
    }

    private static String getLastDigit(String phoneNumber, String defString) {
        String result = defString;
        for (int i = phoneNumber.length() - 1; i >= 0; i--) {
            if (phoneNumber.charAt(i) >= '0' && phoneNumber.charAt(i) <= '9') {
                result = phoneNumber.substring(i, i + 1);
                break;
            }
        }
        return result;
    }

    public static int getBackgroundColorByName(Resources resources, String name) {
        if (sColorArray == null) {
            sColorArray = resources.getIntArray(R.array.avatar_colors);
        }

        int sumOfLetters = 0;
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < name.length(); i++) {
                sumOfLetters += name.charAt(i);
            }
        }
        // Sums the char codes; an empty or null name sums to 0 and gets the first color. For "A"
        // (65) with 5 colors the index is 65 % 5 = 0.
        return sColorArray[sumOfLetters % sColorArray.length];
    }

}

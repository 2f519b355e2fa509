package com.brarator.token.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class InputValidator {
    // check for pattern strength for custom passcode. returns a non-zero code if the passcode is weak.
    public static int patternStrength(String passcode) {
        String[] stringArray;
        stringArray = new String[passcode.length()];
        int count;
        count = 0;

        // Turn the input into a String array which each element will contain one digit from the password.
        for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = String.valueOf(passcode.charAt(i));
        }

        // Check if all digits are the same ie. 111111
        for (int i = 1; i < stringArray.length; i++) {
            if (stringArray[0].equals(stringArray[i])) {
                count++;
            }
        }
        // A single character returns 1 here. An empty string falls through and returns 2 as a
        // palindrome.
        if ((passcode.length() - 1) == count) {
            return 1;
        }

        // Check if the digits are palindrome ie. 123321
        if (passcode.equals(new StringBuffer(passcode).reverse().toString())) {
            return 2;
        }

        // Check if the digits are assending in pattern ie. 123456
        count = 0;
        for (int i = 0; i < (stringArray.length - 1);) {
            int digit = Integer.parseInt(stringArray[i]);
            i++;
            int nextDigit = Integer.parseInt(stringArray[i]);
            digit += 1;
            // Wraps 9 to 0, so 8-9-0-1 counts as ascending.
            digit = digit > 9 ? 0 : digit;
            if (digit == nextDigit) {
                count++;
            }
        }
        // At most length-1 pairs are compared, so this only holds when every pair steps by one.
        if ((passcode.length() - 1) <= count) {
            return 3;
        }

        // Check if the digits are descending in pattern ie. 654321
        count = 0;
        for (int i = 0; i < (stringArray.length - 1);) {
            int digit = Integer.parseInt(stringArray[i]);
            i++;
            int nextDigit = Integer.parseInt(stringArray[i]);
            // Wraps 0 back to 9, so 1-0-9-8 counts as descending.
            if (digit - 1 < 0) {
                digit = 9;
            } else {
                digit -= 1;

            }
            if (digit == nextDigit) {
                count++;
            }
        }
        if ((passcode.length() - 1) <= count) {
            return 3;
        }
        return 0;
    }


    /**
     * Returns true if the input contains no characters other than digits and whitespace.
     *
     */
    public static boolean isAllDigits(String input) {
        // Digits are removed and the rest is trimmed, so whitespace anywhere passes. trim() drops
        // every char up to U+0020, so control characters pass too. An empty input returns true.
        try {
            // Pattern
            final String PATTERN_DIGIT = "[0-9]";
            Pattern pattern = Pattern.compile(PATTERN_DIGIT);
            Matcher matcher = pattern.matcher(input);

            String reference = matcher.replaceAll("").trim();

            if (0 < reference.length()) {
                return false;
            } else {
                return true;
            }

        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true if the input contains no characters other than digits, alphabets and whitespace.
     *
     */
    public static boolean isAlphanumeric(String input) {

        // Same rule as isAllDigits with ASCII letters also removed. Non-ASCII letters make it
        // false.
        try {
            // Pattern
            final String PATTERN_ALPANUMERIC = "[a-zA-Z0-9]";
            Pattern pattern = Pattern.compile(PATTERN_ALPANUMERIC);
            Matcher matcher = pattern.matcher(input);

            String reference = matcher.replaceAll("").trim();

            if (0 < reference.length()) {
                return false;
            } else {
                return true;
            }

        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true if the input contains none of the special characters and has no surrounding whitespace.
     *
     */
    public static boolean containsNoSpecialChars(String input) {
        try {
            // Pattern
            final String PATTERN_GENERAL = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern pattern = Pattern.compile(PATTERN_GENERAL);
            Matcher matcher = pattern.matcher(input);

            String reference = matcher.replaceAll("").trim();

            // Only true when nothing was removed and trim changed nothing, so leading or trailing
            // whitespace alone makes this false. Empty input returns true.
            if (reference.equals(input)) {
                return true;
            }
            return false;

        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static String removeSpecialChars(String input) {
        try {
            // Pattern
            final String PATTERN_GENERAL = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern pattern = Pattern.compile(PATTERN_GENERAL);
            Matcher matcher = pattern.matcher(input);

            // The result is trimmed as well, so it can differ from the input even when no listed
            // character was present.
            return matcher.replaceAll("").trim();

        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }
        return input;
    }

    public static String removeNonAlphanumeric(String input) {
        try {
            // Pattern
            final String PATTERN_ALPANUMERIC = "[^a-zA-Z0-9]";
            Pattern pattern = Pattern.compile(PATTERN_ALPANUMERIC);
            Matcher matcher = pattern.matcher(input);

            return matcher.replaceAll("").trim();

        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }
        return input;
    }

    public static String removeNonDigits(String input) {

        try {
            // Pattern
            final String PATTERN_DIGIT = "[^0-9]";
            Pattern pattern = Pattern.compile(PATTERN_DIGIT);
            Matcher matcher = pattern.matcher(input);
            return matcher.replaceAll("").trim();

        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }
        return input;
    }
}

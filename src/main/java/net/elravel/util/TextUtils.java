/*
 * Builds English wording and reshapes text: picking articles and plural forms, capitalizing words,
 * stripping digits, wrapping text at spaces into lines, and formatting byte counts with SI or
 * binary prefixes. Each method stands alone and keeps no state.
 */
package net.elravel.util;

import java.util.ArrayList;

/**
 * Utilities for handling text.
 */
public class TextUtils {

    private static final char vowels[] = {'a', 'e', 'i', 'o', 'u'};

    public static String aAnOrSome(String s) {
        // Any word ending in s, in either case, counts as plural, so "Bus" gives "some"; otherwise
        // a leading vowel gives "an", as "Apple" gives "an" and "Hour" gives "a".
        String start = s.toLowerCase();
        /** If this is a plural ... return 'some' */
        if (start.endsWith("s")) {
            return "some";
        }
        for (char v : vowels) {
            if (start.startsWith(v + "")) {
                return "an";
            }
        }
        return "a";
    }

    /**
     * Cuts the span from the first "<" through the first ">" and repeats; it stops if the first
     * ">" comes before the first "<", so "a>b<c>" comes back unchanged.
     */
    private static String removeAngleBrackets(String s) {
        while (s.contains("<") && s.contains(">")) {
            int start = s.indexOf("<");
            int end = s.indexOf(">");
            if (end <= start) {
                break;
            }
            s = s.substring(0, start) + s.substring(end + 1, s.length());
        }
        return s;
    }

    /** Returns the plural suffix "s" unless the amount is exactly one */
    public static String s(int amount) {
        if (amount == 1) {
            return "";
        }
        return "s";
    }

    public static String capitalizeFirstLetterOfEverWord(String s) {
        if (s.isEmpty()) {
            return s;
        }

        StringBuilder sb = new StringBuilder(s);

        int i = 0;
        // Uppercases index 0 and each character after a space; when no space remains, indexOf
        // gives -1, i becomes 0 and the loop ends, and a trailing space leaves i equal to the
        // length, which also ends it.
        do {
            sb.replace(i, i + 1, sb.substring(i, i + 1).toUpperCase());
            i = sb.indexOf(" ", i) + 1;
        } while (i > 0 && i < sb.length());

        return sb.toString();
    }

    public static String removeDigits(String s) {

        String result = "";

        for (int i = 0; i < s.length(); ++i) {
            Character character = s.charAt(i);
            // Character.isDigit also matches non-ASCII decimal digits.
            if (!Character.isDigit(character))
                result += character.toString();
        }
        return result;
    }

    public static String[] wrapText(String s, int lineLen) {

        // A null string gives an empty array, while a non-positive lineLen or text that already
        // fits comes back as a single line.
        if (s == null) {
            return new String[0];
        }
        if (lineLen <= 0) {
            return new String[]{s};
        }
        if (s.length() <= lineLen) {
            return new String[]{s};
        }
        char[] chars = s.toCharArray();
        ArrayList<String> lines = new ArrayList<>();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        // Each space ends a word, kept with its trailing space, and a word that would push a
        // non-empty line past lineLen starts a new line; with lineLen 5, "ab cd ef" gives "ab "
        // and "cd ef", and a word longer than lineLen stays whole on its own line.
        for (int i = 0; i < chars.length; i++) {
            word.append(chars[i]);
            if (chars[i] == ' ') {
                if (line.length() > 0 && (line.length() + word.length()) > lineLen) {
                    lines.add(line.toString());
                    line.delete(0, line.length());
                }
                line.append(word);
                word.delete(0, word.length());
            }
        }
        if (word.length() > 0) {
            if (line.length() > 0 && (line.length() + word.length()) > lineLen) {
                lines.add(line.toString());
                line.delete(0, line.length());
            }
            line.append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines.toArray(new String[0]);
    }

    public static String getHumanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the largest power of unit not above bytes; 1536 with si false gives exp 1, prefix
        // "Ki" and "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String isOrAre(int plurality) {
        // As in s(int), only exactly one is singular, so zero gives "are".
        return plurality == 1 ? "is" : "are";
    }

    /**
     * Uppercases the first character and each one after any non-letter, non-digit character, so
     * "o'neil-smith" becomes "O'Neil-Smith".
     */
    public static String capitalizeFirstLetters(String s) {

        for (int i = 0; i < s.length(); ++i) {
            if (i == 0) {
                s = String.format("%s%s", Character.toUpperCase(s.charAt(0)), s.substring(1));
            }
            if (!Character.isLetterOrDigit(s.charAt(i)) && (i + 1) < s.length()) {
                s = String.format("%s%s%s", s.subSequence(0, i + 1), Character.toUpperCase(s.charAt(i + 1)), s.substring(i + 2));
            }
        }
        return s;
    }
}

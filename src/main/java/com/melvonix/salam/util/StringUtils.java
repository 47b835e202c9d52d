package com.melvonix.salam.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts markup text to plain text by stripping tags and replacing numeric
 * character references (such as "&#233;") with the characters they stand for.
 */
public class StringUtils {

    /**
     * Tags are stripped before references are decoded, so "&#60;b&#62;" comes out as the literal
     * text "<b>". For example, "<b>caf&#233;</b>" becomes "café". A null input throws.
     */
    public static String plainText(String toConvert) {
        // remove formatting
        String result = toConvert.replaceAll("<[^>]*>", "");

        // replace numeric character references with the corresponding character
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile("&#(\\d+);");
        Matcher m = p.matcher(result);
        while (m.find())
        {
            if (m.group(1) != null)
            {
                // Only digit sequences match. %c takes the whole code point, beyond 65535 too. A
                // number too long for an int throws NumberFormatException, and one past the last
                // code point IllegalFormatCodePointException.
                int codePoint = Integer.parseInt(m.group(1));
                // quoteReplacement stops a decoded "$" or "\" from being read as a group
                // reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(String.format("%c", codePoint)));
            }
        }
        m.appendTail(sb);

        return sb.toString();
    }
}

package com.melvonix.android.framework.util;

import java.util.StringTokenizer;

/**
 * <p>
 * String case format helper class
 */
@SuppressWarnings("unused")
public enum CaseFormat {

    LOWER_UNDERSCORE,
    UPPER_UNDERSCORE,
    LOWER_HYPHEN,
    LOWER_CAMEL,
    UPPER_CAMEL;

    private String getDelimiter() {
        String delimiter;
        switch (this) {
            case LOWER_UNDERSCORE:
            case UPPER_UNDERSCORE:
                delimiter = "_";
                break;
            case LOWER_HYPHEN:
                delimiter = "-";
                break;
            default:
                delimiter = "";
        }
        return delimiter;
    }

    /**
     * Hyphen and upper underscore input is lowercased, so only its delimiters split words. The
     * first letter of camel input gets its case forced. An empty string would throw here, but
     * to() never passes one.
     */
    private String sanitizeInput(CaseFormat sourceFormat, String input) {
        String sanitized = input;
        if (sourceFormat == LOWER_HYPHEN || sourceFormat == UPPER_UNDERSCORE) {
            sanitized = sanitized.toLowerCase();
        } else if (sourceFormat == LOWER_CAMEL) {
            sanitized = String.format("%s%s", sanitized.substring(0, 1).toLowerCase(), sanitized.substring(1));
        } else if (sourceFormat == UPPER_CAMEL) {
            sanitized = String.format("%s%s", sanitized.substring(0, 1).toUpperCase(), sanitized.substring(1));
        }

        return sanitized;
    }

    /**
     * Converts input from this format to targetFormat. Null stays null and "" stays "".
     */
    public final String to(CaseFormat targetFormat, String input) {
        String converted;
        if (input == null) {
            converted = null;
        } else if (input.length() == 0) {
            converted = "";
        } else {
            StringBuilder builder = new StringBuilder();
            // Words break at ASCII capitals and at the source delimiter, which becomes the target's.
            // For example, LOWER_CAMEL "userId" to LOWER_UNDERSCORE gives "user_id", and
            // LOWER_UNDERSCORE "user_id" to LOWER_HYPHEN gives "user-id".
            if (targetFormat == LOWER_UNDERSCORE || targetFormat == UPPER_UNDERSCORE || targetFormat == LOWER_HYPHEN) {
                for (char aCharacter : sanitizeInput(this, input).toCharArray()) {
                    if (Ascii.isUppercase(aCharacter) && builder.length() > 0) {
                        builder.append(targetFormat.getDelimiter());
                    }
                    String aLetter = String.format("%c", aCharacter);
                    builder.append(aLetter.equals(getDelimiter()) ? targetFormat.getDelimiter() : aLetter.toLowerCase());
                }
                if (targetFormat == UPPER_UNDERSCORE) {
                    converted = builder.toString().toUpperCase();
                } else {
                    converted = builder.toString();
                }
            } else {
                // Splits on the source delimiter and capitalises each token, so LOWER_HYPHEN
                // "user-id" to UPPER_CAMEL gives "UserId". Camel sources have an empty delimiter
                // and form one token.
                StringTokenizer stringTokenizer = new StringTokenizer(sanitizeInput(this, input), getDelimiter());
                while (stringTokenizer.hasMoreTokens()) {
                    String aToken = stringTokenizer.nextToken();
                    builder.append(String.format("%s%s", aToken.substring(0, 1).toUpperCase(), aToken.substring(1)));
                }
                if (targetFormat == LOWER_CAMEL) {
                    converted = String.format("%s%s", builder.toString().substring(0, 1).toLowerCase(), builder.toString().substring(1));
                } else {
                    converted = builder.toString().trim();
                }
            }
        }
        return converted;
    }

    /**
     * Only A-Z count as capitals, so accented capitals never start a new word.
     */
    public static class Ascii {
        public static boolean isUppercase(char character) {
            return character >= 'A' && character <= 'Z';
        }
    }
}

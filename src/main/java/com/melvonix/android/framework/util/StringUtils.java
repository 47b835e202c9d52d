package com.melvonix.android.framework.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains string useful methods
 *
 */
public class StringUtils {
    private static final String TAG = StringUtils.class.getSimpleName();

    /**
     * This method is used to validate email format
     * @param emailStr email string
     * @return True if the string is an email and false if otherwise
     */
    public static boolean isEmail(@NonNull String emailStr) {
        final String EMAIL_REGEX = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}";
        return (emailStr.length() >= 5) && !emailStr.isEmpty() && emailStr.matches(EMAIL_REGEX);
    }

    /**
     * This function is used to validate phone number
     * @param phoneStr phone number string
     * @return True if the string are phone number and false if otherwise
     */
    public static boolean isPhone(@NonNull String phoneStr) {
        // An optional single leading '+' followed by at least seven digits, with no spaces, dashes
        // or brackets. "+60123456789" passes, "012 3456789" fails, so separators must be stripped
        // first.
        final String PHONE_REGEX = "^[+]?\\d{7,}$";
        return !phoneStr.isEmpty() && phoneStr.matches(PHONE_REGEX);
    }

    /**
     * This method is used to trim all character in the input except digits (0-9) and return the value.
     * Example: Input = "+61 (3) 1234  5678" will be converted to a return of "61312345678"
     * @param input input to trim
     * @return String that containing digits only
     */
    public static String digitsOnlyFrom(@NonNull String input) {
        // Every non-digit is removed, including '+'. Input with no digits gives "".
        return input.replaceAll("\\D", "");
    }

    /**
     * This method is used to trim all character in the input except digits (0-9) and return the value.
     * Example: Input = "+61 (3) 1234  5678" will be converted to a return of "61312345678"
     * @param input input to trim
     * @return String that containing digits only
     */
    public static String digitsOnlyFrom(@NonNull Editable input) {
        return digitsOnlyFrom(input.toString());
    }

    /**
     * This method is used to parse HTML string and return the text for rendering
     * @param htmlString HTML string
     * @return Rendered text
     */
    public static String stringFromHtml(@NonNull String htmlString) {
        String result;
        try {
            // The two-argument overload exists only from API 24, so older devices take the
            // one-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                result = Html.fromHtml(htmlString).toString();
            }
        } catch (NullPointerException exception) {
            result = "";
            Log.e(TAG, "stringFromHtml: Failed to parse string from html");
        }
        return result;
    }

    /**
     * This method is used to get initials from name. Initial will be uppercase and have 2 letters maximum.
     * If name empty, will return empty string.
     * @param name input name
     * @return String initials
     */
    public static String getInitials(@NonNull String name) {
        // Leading whitespace gives an empty first component, which the length check below skips.
        // An empty name appends nothing and returns "".
        String[] components = name.split("\\s+");
        StringBuffer initialsBuffer = new StringBuffer();
        for (String component : components) {
            // \W strips everything except letters, digits and underscore, so "(Ann)" gives 'A' and
            // a component of only punctuation gives no initial.
            String wordCharacters = component.replaceAll("\\W", "");

            if (wordCharacters.length() != 0) {
                initialsBuffer.append(wordCharacters.charAt(0));
            }
        }

        // This keeps only the first and last initials: "mary ann lee" collects "mal", delete(1, 2)
        // leaves "ml", and the result is "ML".
        if (initialsBuffer.length() > 2) {
            initialsBuffer.delete(1, initialsBuffer.length() - 1);
        }

        return initialsBuffer.toString().toUpperCase();
    }

    /**
     * This class is to create span with different colour, clickable span
     */
    public static class StyledSpannableBuilder {

        private String mInput;
        /**
         * Each range maps to the styles added for it. HashMap iteration order is undefined, so
         * build() applies ranges in no fixed order.
         */
        private final Map<Range, List<CharacterStyle>> mAttributes = new HashMap<>();
        private Context mContext;

        /**
         * Constructor
         */
        public StyledSpannableBuilder(@NonNull String input, @NonNull Context context) {
            mInput = input;
            mContext = context;
        }

        /**
         * This method is used to add a style to a range
         * @param style CharacterStyle, like ForegroundColorSpan
         * @param range Range object
         * @return StyledSpannableBuilder object
         */
        public StyledSpannableBuilder addStyle(CharacterStyle style, Range range) {
            if (mAttributes.get(range) == null) {
                mAttributes.put(range, new ArrayList<CharacterStyle>());
            }
            mAttributes.get(range).add(style);
            return this;
        }

        /**
         * This method is used to set the colour of the span range
         * @param colorResource @colorRes integer
         * @param range Range object
         * @return StyledSpannableBuilder object
         */
        public StyledSpannableBuilder setColor(@ColorRes int colorResource, Range range) {
            ForegroundColorSpan style = new ForegroundColorSpan(ContextCompat.getColor(mContext, colorResource));
            addStyle(style, range);
            return this;
        }

        /**
         * This method is used to set clickable span
         * @param listener OnClickableSpanListener object
         * @param range Range
         * @param textViewToClick A TextView object that will be clickable
         * @return StylesSpannableBuilder
         */
        public StyledSpannableBuilder setClickableSpan(@NonNull final OnClickableSpanListener listener,
                                                       Range range, @Nullable TextView textViewToClick) {
            if (textViewToClick != null) {
                // A ClickableSpan only receives touches when the TextView uses LinkMovementMethod.
                // Passing null leaves that to the caller.
                textViewToClick.setMovementMethod(LinkMovementMethod.getInstance());
            }

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onSpanClicked(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the link colour; the underline is then forced on whatever the
                    // theme sets.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            };
            addStyle(clickableSpan, range);
            return this;
        }

        /**
         * This method is to build the span string
         * @return SpannableString object
         */
        public SpannableString build() {
            SpannableString spannableString = new SpannableString(mInput);
            for (Range range : mAttributes.keySet()) {
                List<CharacterStyle> styles = mAttributes.get(range);
                for (CharacterStyle style : styles) {
                    // The span covers [start, start + length). On "Tap here", Range(4, 4) styles
                    // "here". A range past the end of the text makes setSpan throw.
                    spannableString.setSpan(style, range.start, range.start + range.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spannableString;
        }

        /**
         * Interface for onClickableSpanListener
         */
        public interface OnClickableSpanListener {
            void onSpanClicked(View view);
        }
    }

    /**
     * This is a class to define what range to use for a style
     */
    public static class Range {
        /**
         * start is a character index and length a character count, both into the builder's input
         * string.
         */
        public int start, length;

        public Range(int start, int length) {
            this.start = start;
            this.length = length;
        }

        public boolean equals(Object obj) {
            try {
                // Casting a non-Range throws ClassCastException, and comparison then falls back to
                // Object identity.
                Range comparedRange = (Range) obj;
                return ((comparedRange.start == this.start) && (comparedRange.length == this.length));
            } catch (ClassCastException e) {
                return super.equals(obj);
            }
        }
    }
}

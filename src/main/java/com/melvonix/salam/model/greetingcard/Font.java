/*
 * Pairs a display name with its Typeface. Both are set once in the constructor and only read
 * afterwards.
 */
package com.melvonix.salam.model.greetingcard;

import android.graphics.Typeface;
import android.support.annotation.NonNull;

public class Font {
    private String mName;
    private Typeface mTypeface;

    public Font(@NonNull String name, @NonNull Typeface typeface) {
        mName = name;
        mTypeface = typeface;
    }

    public String getName() {
        return mName;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}

package com.ss.union.game.sdk.common.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * Builds a text with a styled (bold, underlined) range and a clickable range.
 */
public class SpannableBuilder {
    private final SpannableString text;

    protected SpannableBuilder(String text) {
        this.text = new SpannableString(text);
    }

    public static SpannableBuilder create(String text) {
        return new SpannableBuilder(text);
    }

    public SpannableBuilder applyStyle(int start, int end) {
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableBuilder setClickSpan(ClickableSpan span, int start, int end) {
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableString build() {
        return text;
    }
}

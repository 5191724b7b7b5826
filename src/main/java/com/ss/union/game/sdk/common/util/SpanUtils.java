package com.ss.union.game.sdk.common.util;

/**
 * Another name for SpannableBuilder.
 */
public class SpanUtils extends SpannableBuilder {
    private SpanUtils(String text) {
        super(text);
    }

    public static SpannableBuilder create(String text) {
        return SpannableBuilder.create(text);
    }
}

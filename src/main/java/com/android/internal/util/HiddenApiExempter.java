package com.android.internal.util;

import android.content.Context;

/**
 * Lifts the platform's hidden-API restrictions this app relies on.
 */
interface HiddenApiExempter {
    boolean exempt(Context context);
}

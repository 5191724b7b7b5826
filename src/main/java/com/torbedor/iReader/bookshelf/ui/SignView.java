/*
 * A plain View that exposes three type constants and adds no drawing or behaviour of its own.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;

public class SignView extends View
{

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    public SignView(Context context)
    {
        super(context);
    }
}

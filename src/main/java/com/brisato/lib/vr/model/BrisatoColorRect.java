/*
 * Holds only the context it was created with; it draws nothing and owns no GL state.
 */
package com.brisato.lib.vr.model;

import android.content.Context;

/**
 * The Cardboard service makes one when its surface is created; nothing draws it.
 */
public class BrisatoColorRect {
    public Context mContext;

    public BrisatoColorRect(Context context) {
        mContext = context;
    }
}

/*
 * Stand-in for the Toaster library's light toast style: dark text on a light rounded background.
 */
package com.hjq.toast.style;

import android.graphics.Color;

public class WhiteToastStyle extends BlackToastStyle {

    @Override
    protected int getTextColor() {
        return 0xBB000000;
    }

    @Override
    protected int getBackgroundColor() {
        return Color.WHITE;
    }
}

/*
 * Stand-in for the Toaster library's dark toast style: white text on a dark rounded background.
 */
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BlackToastStyle implements IToastStyle {

    @Override
    public View createView(Context context, CharSequence text) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(getTextColor());
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        int h = (int) (24 * density), v = (int) (16 * density);
        view.setPadding(h, v, h, v);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getBackgroundColor());
        background.setCornerRadius(10 * density);
        view.setBackground(background);
        return view;
    }

    protected int getTextColor() {
        return Color.WHITE;
    }

    protected int getBackgroundColor() {
        return 0xB3000000;
    }
}

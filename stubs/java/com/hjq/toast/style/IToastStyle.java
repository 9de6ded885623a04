/*
 * Stand-in for the Toaster library's style type (com.hjq.toast.style): makes the view a toast
 * shows its text in.
 */
package com.hjq.toast.style;

import android.content.Context;
import android.view.View;

public interface IToastStyle {

    /**
     * Takes the text as a second argument, unlike the Toaster library's createView(Context), and
     * offers none of the library's gravity, offset or margin methods.
     */
    View createView(Context context, CharSequence text);
}

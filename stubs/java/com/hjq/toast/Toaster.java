/*
 * Stand-in for the Toaster library (com.hjq.toast), which the Maven registry does not serve: the
 * members the app calls, showing plain Android toasts on the main thread.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hjq.toast.style.IToastStyle;

public final class Toaster {

    private static Application application;
    private static IToastStyle style;
    private static int gravity;

    private Toaster() {}

    public static void init(Application app) {
        application = app;
    }

    public static void setGravity(int value) {
        gravity = value;
    }

    public static void setStyle(IToastStyle value) {
        style = value;
    }

    public static void show(int id) {
        checkInit();
        show(application.getText(id));
    }

    public static void show(CharSequence text) {
        checkInit();
        if (text == null || text.length() == 0) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showNow(text));
        }
    }

    private static void showNow(CharSequence text) {
        // Longer texts stay on screen longer, as the library does.
        Toast toast = Toast.makeText(application, text, text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (style != null) toast.setView(style.createView(application, text));
        if (gravity != 0) toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    private static void checkInit() {
        if (application == null) throw new IllegalStateException("Toaster has not been initialized");
    }
}

/*
 * Makes one dp on the activity equal the app's screen width divided by a fixed design size: WIDTH
 * in portrait, HEIGHT in landscape. The first call stores the app's original density and scaled
 * density and registers a callback that refreshes the scaled density when the configuration
 * changes. Each call then writes the new values into the activity's display metrics.
 */
package com.valratro.music.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration

object DensityUtils {

    var WIDTH = 375f  //UI 稿宽度
    var HEIGHT = 960f       //UI 稿高度
    private var appDensity = 0.0f
    private var appScaleDensity = 0.0f


    @JvmStatic
    fun setDensity(application: Application, activity: Activity) {

        val appDisplayMetrics = application.resources.displayMetrics
        // A zero density marks "not yet initialised", so the values are stored and the callback
        // registered only once.
        if (appDensity == 0.0f) {
            //初始化
            appDensity = appDisplayMetrics.density
            appScaleDensity = appDisplayMetrics.scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onLowMemory() {
                }
                override fun onConfigurationChanged(newConfig: Configuration) {
                    //字体缩放变了，重新获取
                    if (newConfig.fontScale > 0) {
                        appScaleDensity = application.resources.displayMetrics.scaledDensity
                    }
                }
            })
        }
        // 屏幕适配
        val activityDisplayMetrics = activity.resources.displayMetrics
        var targetDensity: Float = 0.0f
        if (activityDisplayMetrics.heightPixels > activityDisplayMetrics.widthPixels) {
            // A 1080-pixel-wide screen gives 1080 / 375 = 2.88, so 375 dp spans the full width.
            targetDensity = appDisplayMetrics.widthPixels/ WIDTH

        } else {
            targetDensity =
                appDisplayMetrics.widthPixels/HEIGHT
        }
        // Keeps the user's font-scale ratio: with an original 3.3 / 3.0 = 1.1 and a target of
        // 2.88, the scaled density becomes 3.168.
        val scaleDensity = appScaleDensity / appDensity * targetDensity
        //修改了 displayMetrics 里的density，scaledDensity，densityDpi 后，TextView 就会按照修改后的字体大小来显示
        activityDisplayMetrics.density = targetDensity
        activityDisplayMetrics.scaledDensity = scaleDensity
        // Uses 160 dpi per density unit, so a density of 2.88 gives 460.
        activityDisplayMetrics.densityDpi = (160 * targetDensity).toInt()
    }

}

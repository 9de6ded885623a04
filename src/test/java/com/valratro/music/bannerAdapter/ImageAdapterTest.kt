/*
 * Puts ImageAdapter inside a real Banner in a Robolectric activity, lets the main looper run the
 * pending work, and reads back the titles from the R.id.tv_title views.
 */
package com.valratro.music.bannerAdapter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valratro.music.R
import com.valratro.music.bean.banner.BannerModel
import com.valratro.music.bean.classify.ExtraProperties
import com.valratro.music.bean.file.FileModel
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImageAdapterTest {

    /**
     * Only the name matters to the checks; the other fields are built from it so that each banner
     * differs.
     */
    private fun banner(name: String) = BannerModel(
        color = null, creationTime = "2024-03-05T12:00:00", id = name, logo = "logo-$name", name = name,
        logoFile = FileModel("", "", "", ExtraProperties(), "files/$name.png", null, "$name.png", 1.0, "f-$name"),
        thumbnailPath = null, url = null
    )

    /**
     * Walks the tree depth-first in child order, collecting the text of every tv_title view.
     */
    private fun titlesIn(view: View): List<String> = when (view) {
        is TextView -> if (view.id == R.id.tv_title) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { titlesIn(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun bannerShowsTheBannersThroughImageAdapter() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val widget = Banner<BannerModel, ImageAdapter>(activity)
        // A fixed size of 1080 by 400 gives the banner room to lay out its pages.
        activity.setContentView(widget, ViewGroup.LayoutParams(1080, 400))
        widget.setAdapter(ImageAdapter(listOf(banner("Spring"), banner("Summer"))))
        // Runs the posted layout and adapter work before anything is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, widget.realCount)
        // The first title met in tree order must be the first banner's.
        assertEquals("Spring", titlesIn(widget).first())
    }
}

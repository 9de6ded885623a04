/*
 * Shows SelectTimeDialog with a start date, presses its confirm button and checks the year, month
 * and day handed to the callback. runComposeUiTest launches a ComponentActivity as host, so
 * registerHostActivity adds that activity to Robolectric's package manager before each test.
 */
package com.valratro.music.widgets.time_selector

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.test.core.app.ApplicationProvider
import com.valratro.music.widgets.time_selector.datepicker.model.Date
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SelectTimeDialogTest {

    @Before
    fun registerHostActivity() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // addActivityIfNotPresent leaves an existing entry alone, so running this before every
        // test adds it at most once.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }

    @Test
    fun confirmGivesYearZeroBasedMonthAndDayOfTheWheels() = runComposeUiTest {
        // Stays null unless the confirm callback runs, so a click that misses the button fails the
        // assertion.
        var picked: Triple<Int, Int, Int>? = null
        setContent {
            // No wheel is moved, so confirm answers with the values the dialog starts from.
            SelectTimeDialog(isShow = true, startDate = Date(2024, 2, 5), onShowChanged = {}) { year, month, day ->
                picked = Triple(year, month, day)
            }
        }
        // Lets composition and the wheels' first layout finish before the click.
        waitForIdle()
        onNodeWithText("确定").performClick()
        // 5 March 2024: the month comes zero-based, as the album page expects.
        assertEquals(Triple(2024, 2, 5), picked)
    }
}

/*
 * Exercises the datastore helpers in each form callers use: top-level put, get and remove with a
 * context, the Context extensions, and the index operator.
 */
package com.valratro.music.datastore

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreferencesDataStoreTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun valuesAreStoredReadAndRemovedInEveryFormThePagesUse() = runBlocking {
        put(context, "TOKEN", "jwt")
        // The extension form writes to the same store the top-level get reads from.
        context.put("USER_ID", "u-1")
        put(context, "PHONE_NUMBER", "13800000000")
        assertEquals("jwt", get(context, "TOKEN"))
        // The declared String type is what the index operator reads the value as.
        val userId: String = context["USER_ID"]
        assertEquals("u-1", userId)

        // Removes both keys in one call and leaves PHONE_NUMBER as it was.
        remove(context, arrayOf("TOKEN", "USER_ID"))
        assertEquals("", get(context, "TOKEN"))
        assertEquals("", get(context, "USER_ID"))
        assertEquals("13800000000", get(context, "PHONE_NUMBER"))

        context.remove("PHONE_NUMBER")
        // A key never stored, or removed, reads as empty.
        assertEquals("", get(context, "PHONE_NUMBER"))
    }
}

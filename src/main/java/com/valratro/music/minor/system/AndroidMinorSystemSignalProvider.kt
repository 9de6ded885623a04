/*
 * Derives the minor-protection signal from the device's user profile and the app's managed
 * restrictions, and re-reads it when restrictions change or an activity starts. Each read goes
 * through readCurrent, which maps both inputs with minorSystemSignalFor and falls back to Unknown
 * when a service is missing or a query throws. publish sets the StateFlow before notifying
 * listeners, so both kinds of observer see the same value.
 */
package com.valratro.music.minor.system

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionsManager
import android.os.Build
import android.os.Bundle
import android.os.UserManager

import androidx.core.content.ContextCompat

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.CopyOnWriteArraySet

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AndroidMinorSystemSignalProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) : MinorSystemSignalProvider {
    /**
     * Read during construction, so signals holds a value before any broadcast arrives; it must
     * stay declared above signals, which wraps it.
     */
    private val mutableSignals = MutableStateFlow(readCurrent())
    /**
     * Copy-on-write lets listeners be added or removed while publish iterates; adding the same
     * lambda twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<(MinorSystemSignal) -> Unit>()
    override val signals: StateFlow<MinorSystemSignal> = mutableSignals.asStateFlow()

    private val restrictionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refresh()
        }
    }

    init {
        ContextCompat.registerReceiver(
            context.applicationContext,
            restrictionReceiver,
            IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED),
            ContextCompat.RECEIVER_EXPORTED,
        )
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Re-reading on every activity start picks up changes when the user returns to the
            // app, not only through the broadcast.
            override fun onActivityStarted(activity: Activity) {
                refresh()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    override fun refresh(): MinorSystemSignal {
        val signal = readCurrent()
        publish(signal)
        return signal
    }

    override fun addSynchronousListener(listener: (MinorSystemSignal) -> Unit): AutoCloseable {
        listeners.add(listener)
        return AutoCloseable { listeners.remove(listener) }
    }

    private fun publish(signal: MinorSystemSignal) {
        // StateFlow skips equal values, but the listeners below run on every refresh, even when
        // nothing changed, and on the calling thread.
        mutableSignals.value = signal
        listeners.forEach { listener -> listener(signal) }
    }

    private fun readCurrent(): MinorSystemSignal {
        val userManager = context.getSystemService(UserManager::class.java) ?: return MinorSystemSignal.Unknown
        val restrictionsManager = context.getSystemService(RestrictionsManager::class.java)
            ?: return MinorSystemSignal.Unknown
        val restrictedProfile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 the profile check is skipped and counts as not restricted; a
            // throwing call makes readCurrent return Unknown.
            runCatching(userManager::isProfile).getOrElse { return MinorSystemSignal.Unknown }
        } else {
            false
        }
        // A missing bundle or key counts as false, so with no managed config and no profile the
        // result is ProtectionNotRequired.
        val forcedMinorMode = runCatching {
            restrictionsManager
                .applicationRestrictions
                ?.getBoolean(FORCE_MINOR_MODE, false)
                ?: false
        }.getOrElse { return MinorSystemSignal.Unknown }
        return minorSystemSignalFor(restrictedProfile, forcedMinorMode)
    }

    private companion object {
        const val FORCE_MINOR_MODE = "force_minor_mode"
    }
}

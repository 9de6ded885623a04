/*
 * Registers an application-wide broadcast receiver for one fixed action and runs a callback on
 * each delivery. The returned receiver is the handle the caller must keep and later pass to
 * unregisterReceiver.
 */
package com.valratro.music.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.valratro.music.app.App

object ReceiverUtils {

    fun registerReceiver(onReceive: () -> Unit): BroadcastReceiver {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                onReceive.invoke()
            }
        }
        val intentFilter = IntentFilter().apply {
            addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        }
        // From API 33 the export flag is passed so broadcasts sent by other apps still arrive;
        // older versions register without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                App.application,
                receiver,
                intentFilter,
                ContextCompat.RECEIVER_EXPORTED
            )
        } else {
            App.application.registerReceiver(
                receiver,
                intentFilter
            )
        }
        return receiver
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        // Failures such as unregistering twice are swallowed.
        runCatching {
            App.application.unregisterReceiver(receiver)
        }
    }
}

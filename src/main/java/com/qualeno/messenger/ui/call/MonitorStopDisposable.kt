/*
 * Effect result that stops the held CallNetworkMonitor when the effect is disposed.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.DisposableEffectResult
import com.qualeno.messenger.call.CallNetworkMonitor

class MonitorStopDisposable(private val monitor: CallNetworkMonitor) : DisposableEffectResult {
    override fun dispose() {
        monitor.stop()
    }
}

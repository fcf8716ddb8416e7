/*
 * Starts the realtime hub when one exists, then launches a coroutine on the shared scope that
 * reports the outcome through flashSaved.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.realtime.RealtimeHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RealtimeReconnect(
    private val realtime: RealtimeHub?,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val saving: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // When the hub is null, nothing is started and the message below says realtime is
        // unavailable instead of reporting a reconnect request.
        realtime?.start()
        scope.launch {
            flashSaved(scope, snackbar, saving, if (realtime == null) "Realtime not available" else "Reconnect requested — check status in a few seconds")
        }
    }
}

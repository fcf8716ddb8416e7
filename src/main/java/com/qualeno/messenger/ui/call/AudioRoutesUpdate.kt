package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.CallBtAudioRouteHonesty

/**
 * Applies a new list of available audio routes: stores the routes and the
 * router's current route, and shows any pending route hint.
 */
internal class AudioRoutesUpdate(
    private val audioRouter: CallAudioRouter,
    private val audioRoutesAvailable: MutableState<List<CallAudioRoute>>,
    private val audioRoute: MutableState<CallAudioRoute>,
    private val audioRouteHint: MutableState<String?>,
) : (List<CallAudioRoute>) -> Unit {
    override fun invoke(routes: List<CallAudioRoute>) {
        audioRoutesAvailable.value = routes
        // The current route comes from the router, not from the new routes list.
        audioRoute.value = audioRouter.current
        val hint = audioRouter.consumeLastHonesty()
        // A null hint leaves any earlier hint shown rather than clearing it.
        if (hint != null) {
            audioRouteHint.value =
                CallBtAudioRouteHonesty.softDecorate(
                    hint,
                    audioRouter.current,
                    audioRouter.hasBluetooth(),
                )
        }
    }
}

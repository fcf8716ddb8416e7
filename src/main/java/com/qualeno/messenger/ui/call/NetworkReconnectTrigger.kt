/*
 * Binds every piece of call state that triggerNetworkReconnect needs into one function of a reason
 * string, so code that knows only the reason can start a reconnect. The held state covers several
 * groups: status and hint text, connection time and ICE state, hold and busy flags, the automatic
 * ICE restart window (last restart time, window start, restart count, paused flag), the call and
 * its SFU setup, and the media session. These are Compose state holders, so
 * triggerNetworkReconnect reads and writes their current values at call time. Only isSfu,
 * mediaMode and isCaller are fixed when the object is built.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallQualitySnapshot
import com.qualeno.messenger.call.SfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import kotlinx.coroutines.CoroutineScope

/** Triggers a network reconnect for the given reason. */
internal class NetworkReconnectTrigger(
    private val isSfu: Boolean,
    private val statusDelegate: MutableState<String>,
    private val reconnectHintDelegate: MutableState<String?>,
    private val connectedAtMsDelegate: MutableLongState,
    private val iceStateDelegate: MutableState<String>,
    private val onHoldDelegate: MutableState<Boolean>,
    private val reconnectBusyDelegate: MutableState<Boolean>,
    private val lastAutoIceRestartAtDelegate: MutableLongState,
    private val autoIceWindowStartMsDelegate: MutableLongState,
    private val autoIceRestartCountDelegate: MutableIntState,
    private val autoIcePausedDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>,
    private val callDelegate: MutableState<CallDto?>,
    private val permissionsReadyDelegate: MutableState<Boolean>,
    private val sfuConnectRequestedDelegate: MutableState<Boolean>,
    private val calls: CallRepository,
    private val mediaMode: String,
    private val sfuAdapter: SfuRoomAdapter,
    private val sfuStateDelegate: MutableState<String>,
    private val callScope: CoroutineScope,
    private val sessionDelegate: MutableState<WebRtcSession?>,
    private val isCaller: Boolean,
    private val softIceSnapDelegate: MutableState<CallQualitySnapshot?>,
) : (String) -> Unit {
    override fun invoke(reason: String) {
        // Arguments follow the parameter order of triggerNetworkReconnect, with reason last. Many
        // neighbouring arguments share a type, such as several MutableState<Boolean> and
        // MutableLongState holders. Swapping two of them would still compile, so keep this order
        // exactly.
        triggerNetworkReconnect(
            isSfu,
            statusDelegate, reconnectHintDelegate,
            connectedAtMsDelegate, iceStateDelegate, onHoldDelegate, reconnectBusyDelegate,
            lastAutoIceRestartAtDelegate, autoIceWindowStartMsDelegate, autoIceRestartCountDelegate, autoIcePausedDelegate,
            errorDelegate,
            callDelegate, permissionsReadyDelegate, sfuConnectRequestedDelegate,
            calls, mediaMode, sfuAdapter, sfuStateDelegate,
            callScope,
            sessionDelegate, isCaller, softIceSnapDelegate,
            reason,
        )
    }
}

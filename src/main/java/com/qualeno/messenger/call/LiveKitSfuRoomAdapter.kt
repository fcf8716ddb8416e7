package com.qualeno.messenger.call

import android.content.Context
import android.content.Intent
import android.util.Log
import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.DataPublishReliability
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * LiveKit SFU media layer for group calls: joins the room, publishes mic (and camera unless the
 * call starts with it off), and keeps a participant list with speaking / mic / camera / share /
 * raised-hand state.
 *
 * Room states reported through onState: connecting, connected, reconnecting, disconnected,
 * failed, needs_livekit_keys. All room work runs on the main dispatcher.
 */
class LiveKitSfuRoomAdapter(
    context: Context,
    internal val enableVideo: Boolean,
    private val onState: (String) -> Unit,
    private val startCameraOff: Boolean = false,
    /** Notified when local screen sharing starts or stops. */
    internal val onScreenShareChanged: (Boolean) -> Unit = {},
) : SfuRoomAdapter {
    private val appContext = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var eventsJob: Job? = null

    @Volatile
    private var state = "idle"

    internal var room: Room? = null

    internal var torchEnabled = false
    internal var sharingScreen = false
    internal var cameraWasEnabledBeforeShare = false
    private var usingFrontCamera = true

    internal var localHandRaised = false
    internal val _localHandRaised = MutableStateFlow(false)
    internal val handRaisedIdentities = mutableSetOf<String>()
    internal var handRaiseBusy = false
    internal val _handRaiseBusy = MutableStateFlow(false)
    internal val _handRaiseError = MutableStateFlow<String?>(null)

    private val _participants = MutableStateFlow<List<SfuParticipantUi>>(emptyList())
    val participants: StateFlow<List<SfuParticipantUi>> = _participants.asStateFlow()

    val isScreenSharing: Boolean get() = sharingScreen
    val isUsingFrontCamera: Boolean get() = usingFrontCamera

    override fun connect(credentials: SfuCredentials) {
        // The ws URL is preferred; the plain URL is the fallback.
        val url = credentials.wsUrl?.takeIf { it.isNotBlank() } ?: credentials.url?.takeIf { it.isNotBlank() }
        val token = credentials.token?.takeIf { it.isNotBlank() }
        if (url == null || token == null) {
            setState("needs_livekit_keys")
            return
        }
        // A rejoin replaces the previous room.
        releaseRoom()
        val r = LiveKit.create(appContext)
        room = r
        setState("connecting")
        eventsJob = scope.launch {
            r.events.events.collect { onRoomEvent(it) }
        }
        scope.launch {
            try {
                r.connect(url, token)
                if (room !== r) return@launch
                val local = r.localParticipant
                runCatching { local.setMicrophoneEnabled(true) }
                    .onFailure { Log.w(TAG, "mic publish failed: ${it.message}") }
                if (enableVideo && !startCameraOff) {
                    runCatching { local.setCameraEnabled(true) }
                        .onFailure { Log.w(TAG, "camera publish failed: ${it.message}") }
                }
                Log.i(TAG, "SFU connected room=${credentials.roomName} identity=${credentials.identity}")
                setState("connected")
                refreshParticipants()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "SFU connect failed: ${e.message}")
                if (room === r) setState("failed")
            }
        }
    }

    override fun disconnect() {
        releaseRoom()
        setState("disconnected")
    }

    override fun state(): String = state

    fun setCameraEnabled(on: Boolean) {
        scope.launch { applyCameraEnabled(on) }
    }

    fun setMicEnabled(on: Boolean) {
        scope.launch {
            runCatching { room?.localParticipant?.setMicrophoneEnabled(on) }
                .onFailure { Log.w(TAG, "setMicEnabled: ${it.message}") }
            refreshParticipants()
        }
    }

    fun flipCamera() {
        if (!enableVideo || sharingScreen) return
        val track = localCameraTrack() ?: return
        // The front camera has no torch, and the next camera may not support it.
        if (torchEnabled) applyTorch(track, false)
        val next = if (usingFrontCamera) CameraPosition.BACK else CameraPosition.FRONT
        runCatching { track.switchCamera(position = next) }
            .onSuccess {
                usingFrontCamera = next == CameraPosition.FRONT
                Log.i(TAG, "Camera flipped front=$usingFrontCamera")
            }
            .onFailure { Log.w(TAG, "Camera switch failed: ${it.message}") }
    }

    /** Captions hook; only logs. */
    fun onCaptionsToggled(enabled: Boolean) {
        Log.i(TAG, "captions=$enabled (soft OEM STT; not cloud parity)")
    }

    /** Recording hook; only logs. */
    fun onCallRecordingToggled(enabled: Boolean) {
        Log.i(TAG, "recording=$enabled (local mic best-effort; not cloud)")
    }

    internal var noiseSuppressionPreferred = true
    internal var noiseSuppressionInfo: String? = null

    /** Notes the preference; LiveKit keeps its own audio processing mid-call. False when not joined. */
    fun setNoiseSuppressionPreferred(enabled: Boolean): Boolean {
        noiseSuppressionPreferred = enabled
        noiseSuppressionInfo = CallNsQualityHonesty.softNsTip(isSfu = true, enabled = enabled)
        Log.i(TAG, "noiseSuppressionPreferred=$enabled")
        return room != null
    }

    fun clearNoiseSuppressionInfo() {
        noiseSuppressionInfo = null
    }

    internal var onHold = false
    internal var micWasEnabledBeforeHold = true
    internal var cameraWasEnabledBeforeHold = false

    /** Hold: mic and camera off while held, back to what they were on resume. */
    fun setOnHold(hold: Boolean) {
        if (onHold == hold) return
        onHold = hold
        val local = room?.localParticipant ?: return
        scope.launch {
            if (hold) {
                micWasEnabledBeforeHold = local.isMicrophoneEnabled()
                cameraWasEnabledBeforeHold = local.isCameraEnabled()
                runCatching { local.setMicrophoneEnabled(false) }
                runCatching { local.setCameraEnabled(false) }
            } else {
                runCatching { local.setMicrophoneEnabled(micWasEnabledBeforeHold) }
                if (enableVideo && !sharingScreen) runCatching { local.setCameraEnabled(cameraWasEnabledBeforeHold) }
            }
            refreshParticipants()
        }
    }

    /** Audio route hook; only logs. */
    fun onAudioRouteChanged(route: String) {
        Log.i(TAG, "audioRoute=$route (soft; OEM may override)")
    }

    /** LiveKit keeps its own audio track across a route change; the mic state is applied again. */
    fun rebindAudioAfterRouteChange(micShouldBeOn: Boolean) {
        if (onHold) return
        setMicEnabled(micShouldBeOn)
    }

    /** Sends an emoji reaction to the room as a data message (topic hst.reaction). */
    fun sendReaction(emoji: String) {
        val local = room?.localParticipant ?: return
        val localId = local.identity?.value.orEmpty()
        scope.launch {
            runCatching {
                local.publishData(
                    JSONObject().put("t", "reaction").put("e", emoji).put("id", localId).toString().toByteArray(),
                    topic = "hst.reaction",
                    reliability = DataPublishReliability.RELIABLE,
                )
            }.onFailure { Log.w(TAG, "publishData reaction: ${it.message}") }
        }
    }

    /** Torch only on the rear camera, and only if the capturer exposes setTorch. */
    fun setTorch(enabled: Boolean): Boolean {
        if (!enableVideo || sharingScreen) return false
        if (enabled && usingFrontCamera) return false
        val track = localCameraTrack() ?: return false
        return applyTorch(track, enabled)
    }

    /** Starts a hand raise or lower; false when one is still in flight or the room is not joined. */
    fun toggleHandRaised(): Boolean {
        if (handRaiseBusy) return false
        val local = room?.localParticipant ?: return false
        val localId = local.identity?.value ?: return false
        handRaiseBusy = true
        _handRaiseBusy.value = true
        scope.launch { applyHandRaised(!localHandRaised, localId, local) }
        return true
    }

    fun clearHandRaiseError() {
        _handRaiseError.value = null
    }

    /** Publishes the screen from a MediaProjection grant; the camera is paused while sharing. */
    fun startScreenShare(permissionData: Intent) {
        val local = room?.localParticipant ?: return
        scope.launch {
            cameraWasEnabledBeforeShare = local.isCameraEnabled()
            if (cameraWasEnabledBeforeShare) {
                torchEnabled = false
                runCatching { local.setCameraEnabled(false) }
            }
            runCatching { local.setScreenShareEnabled(true, permissionData) }
                .onSuccess {
                    sharingScreen = true
                    onScreenShareChanged(true)
                    Log.i(TAG, "SFU screen share started")
                }
                .onFailure { e ->
                    Log.w(TAG, "SFU screen share failed: ${e.message}")
                    if (enableVideo && cameraWasEnabledBeforeShare) {
                        runCatching { local.setCameraEnabled(true) }
                    }
                }
            refreshParticipants()
        }
    }

    fun stopScreenShare() {
        scope.launch {
            stopScreenShare(restoreCamera = true, notify = true, local = room?.localParticipant)
        }
    }

    /** Rebuilds the participant list: the local participant first, then the remote ones. */
    internal fun refreshParticipants() {
        val r = room ?: run {
            _participants.value = emptyList()
            return
        }
        val list = ArrayList<SfuParticipantUi>(r.remoteParticipants.size + 1)
        list += r.localParticipant.toUi(isLocal = true)
        r.remoteParticipants.values.forEach { list += it.toUi(isLocal = false) }
        _participants.value = list
    }

    private fun Participant.toUi(isLocal: Boolean): SfuParticipantUi {
        val id = identity?.value.orEmpty()
        return SfuParticipantUi(
            identity = id,
            name = name,
            isLocal = isLocal,
            speaking = isSpeaking,
            micOn = isMicrophoneEnabled(),
            camOn = isCameraEnabled(),
            screenSharing = isScreenShareEnabled(),
            handRaised = id in handRaisedIdentities,
        )
    }

    private fun onRoomEvent(event: RoomEvent) {
        when (event) {
            is RoomEvent.Reconnecting -> setState("reconnecting")
            is RoomEvent.Reconnected -> setState("connected")
            is RoomEvent.Disconnected -> {
                Log.i(TAG, "SFU disconnected reason=${event.reason} error=${event.error?.message}")
                if (sharingScreen) {
                    sharingScreen = false
                    onScreenShareChanged(false)
                }
                setState("disconnected")
            }
            is RoomEvent.FailedToConnect -> setState("failed")
            is RoomEvent.ParticipantDisconnected -> {
                event.participant.identity?.value?.let { handRaisedIdentities -= it }
            }
            is RoomEvent.ParticipantAttributesChanged -> {
                // The event does not name the participant, so every remote participant that
                // carries the hand attribute is read again.
                if (event.changedAttributes.containsKey(HAND_ATTRIBUTE)) {
                    room?.remoteParticipants?.values?.forEach { p ->
                        val id = p.identity?.value ?: return@forEach
                        val hand = p.attributes[HAND_ATTRIBUTE] ?: return@forEach
                        setHand(id, hand == "1")
                    }
                }
            }
            is RoomEvent.DataReceived -> {
                if (event.topic == HAND_TOPIC) onHandData(event)
            }
            else -> Unit
        }
        refreshParticipants()
    }

    /** Peers send {"t":"hand","v":0|1,"id":"identity"} on the hand topic. */
    private fun onHandData(event: RoomEvent.DataReceived) {
        runCatching {
            val json = JSONObject(String(event.data, Charsets.UTF_8))
            if (json.optString("t") != "hand") return
            val id = json.optString("id").ifBlank { event.participant?.identity?.value.orEmpty() }
            if (id.isNotBlank()) setHand(id, json.optInt("v") == 1)
        }.onFailure { Log.w(TAG, "hand data: ${it.message}") }
    }

    private fun setHand(identity: String, raised: Boolean) {
        if (raised) handRaisedIdentities += identity else handRaisedIdentities -= identity
    }

    private fun localCameraTrack(): LocalVideoTrack? =
        room?.localParticipant?.getTrackPublication(Track.Source.CAMERA)?.track as? LocalVideoTrack

    private fun applyTorch(track: LocalVideoTrack, enabled: Boolean): Boolean {
        val capturer = track.capturer
        val ok = runCatching {
            // setTorch is looked up by reflection. Both primitive and boxed Boolean parameters are
            // accepted.
            val setTorch = capturer.javaClass.methods.firstOrNull {
                it.name == "setTorch" && it.parameterTypes.size == 1 &&
                    (it.parameterTypes[0] == java.lang.Boolean.TYPE ||
                        it.parameterTypes[0] == java.lang.Boolean::class.java)
            }
            if (setTorch != null) {
                setTorch.invoke(capturer, enabled)
                true
            } else {
                Log.w(TAG, "Capturer has no setTorch — OEM/WebRTC build limitation")
                false
            }
        }.onFailure { Log.w(TAG, "setTorch failed: ${it.message}") }.getOrDefault(false)
        if (ok) torchEnabled = enabled
        return ok
    }

    private fun releaseRoom() {
        eventsJob?.cancel()
        eventsJob = null
        val r = room ?: return
        room = null
        runCatching { r.disconnect() }
        runCatching { r.release() }
        if (sharingScreen) {
            sharingScreen = false
            onScreenShareChanged(false)
        }
        torchEnabled = false
        onHold = false
        localHandRaised = false
        _localHandRaised.value = false
        handRaisedIdentities.clear()
        handRaiseBusy = false
        _handRaiseBusy.value = false
        _participants.value = emptyList()
    }

    private fun setState(next: String) {
        state = next
        onState(next)
    }

    private companion object {
        const val TAG = "LiveKitSfu"
        const val HAND_TOPIC = "hst.hand"
        const val HAND_ATTRIBUTE = "hand_raised"
    }
}

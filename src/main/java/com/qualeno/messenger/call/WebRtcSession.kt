/*
 * Wraps one WebRTC peer connection for a call: the constructor initializes the process-wide
 * factory once, builds the factory and audio module, configures ICE, creates the peer connection
 * and adds local audio and camera tracks. Signaling flows outward through Listener callbacks for
 * offers, answers and candidates. Remote SDP and ICE come in through the handle methods, and
 * remote candidates are queued until a remote description exists. Repeated collectStats calls
 * parse the stats report and drive the adaptive tier logic, which retunes camera capture and
 * encoder caps. The outbound video track can be swapped between camera and screen capture,
 * renderers can be attached before or after the remote track arrives, and a disposed flag checked
 * by most entry points stops work once dispose has run.
 */
package com.qualeno.messenger.call

import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.qualeno.messenger.data.PlanEntitlementStore
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsReport
import org.webrtc.RendererCommon
import org.webrtc.RtpParameters
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * WebRTC peer wrapper: local audio/camera/screen capture, remote video binding,
 * SDP/ICE signaling and adaptive outbound video.
 */
class WebRtcSession(
    context: Context,
    iceServerMaps: List<Map<String, Any?>>,
    enableVideo: Boolean,
    internal val listener: Listener,
    startLessData: Boolean = false,
    private val forceRelay: Boolean = false,
    /** Prefer the front camera when picking a capture device. */
    private val preferFrontCamera: Boolean = true,
) {
    /**
     * Outbound signaling and status sink. onConnectionState receives enum names from two
     * observers: the ICE connection state (every state, including CHECKING and COMPLETED) and the
     * peer connection state (only CONNECTED, DISCONNECTED and FAILED). The same name, such as
     * CONNECTED, can therefore arrive twice, so implementations should tolerate repeats.
     */
    interface Listener {
        /**
         * Receives the sanitized CRLF SDP, only after setLocalDescription has succeeded with that
         * exact text.
         */
        fun onLocalOffer(sdp: String)
        fun onLocalAnswer(sdp: String)
        /**
         * candidate is the raw candidate line; an empty string is passed through when the native
         * candidate has no sdp.
         */
        fun onIceCandidate(candidate: String, sdpMid: String?, sdpMLineIndex: Int)
        fun onConnectionState(state: String)
        fun onError(message: String)
        /** Remote description applied (or a duplicate answer was skipped). */
        fun onRemoteDescriptionApplied(type: String) {}
        /** Remote description could not be applied. */
        fun onRemoteDescriptionFailed(type: String, message: String) {}
        /** Screen share on/off. */
        fun onScreenShareChanged(sharing: Boolean) {}
    }

    /**
     * Every platform lookup (audio module, camera enumeration, Wi‑Fi checks, window service, plan
     * store) goes through the application context, so the constructor's context argument is not
     * kept.
     */
    private val appContext = context.applicationContext
    private val planEntitlements = PlanEntitlementStore(appContext)
    /**
     * One EGL context is shared by the encoder and decoder factories, both SurfaceTextureHelpers
     * and both renderers. dispose releases it last, after every user of it is gone.
     */
    val eglBase: EglBase = EglBase.create()

    /**
     * Posting target used to move work from WebRTC callback threads onto the main thread: sink
     * rebinding after connection changes, stats results, and remote SDP application.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Stays null if createPeerConnection returns null. Most public methods then return early, and
     * the audio processing setters report false or defer.
     */
    private var peerConnection: PeerConnection? = null
    private var localAudioTrack: AudioTrack? = null
    private var localVideoTrack: VideoTrack? = null
    private var capturer: CameraVideoCapturer? = null
    private var audioSource: AudioSource? = null
    private var videoSource: VideoSource? = null
    private var localRenderer: SurfaceViewRenderer? = null
    private var remoteRenderer: SurfaceViewRenderer? = null
    /**
     * True only after init() succeeded on at least one renderer. release() is called only when
     * this is set, and every detach or dispose path resets it to false.
     */
    private var renderersInitialized = false
    private var remoteVideoTrack: VideoTrack? = null
    /** Logs the first decoded remote frame, independent of the renderer. */
    private val remoteFirstFrameLogged = AtomicBoolean(false)
    /**
     * Tracks whether remoteFrameProbe is a sink on the current remoteVideoTrack. It is reset when
     * a different remote track replaces the old one, so the probe is added again to the new track.
     */
    private var remoteFrameProbeAttached = false
    /**
     * Extra sink on the remote track that does not depend on a renderer. compareAndSet makes it
     * log once per reset of remoteFirstFrameLogged, and the same flag backs
     * hasReceivedRemoteVideoFrame.
     */
    private val remoteFrameProbe = object : VideoSink {
        override fun onFrame(frame: VideoFrame?) {
            if (frame == null) return
            if (remoteFirstFrameLogged.compareAndSet(false, true)) {
                Log.i(
                    TAG,
                    "CALL85 remote first frame ${frame.rotatedWidth}x${frame.rotatedHeight} rendererBound=${remoteRenderer != null} (CALL80 prove)",
                )
            }
        }
    }
    private var surfaceHelper: SurfaceTextureHelper? = null
    private var screenCapturer: VideoCapturer? = null
    private var screenSurfaceHelper: SurfaceTextureHelper? = null
    private var videoSender: RtpSender? = null
    private var audioSender: RtpSender? = null
    /**
     * Kept in step with the active camera by pickCameraDevice at start and by flipCamera's switch
     * callback. It drives local mirroring and the torch rules.
     */
    private var usingFrontCamera = true
    private var sharingScreen = false
    /**
     * Snapshot taken when a screen share starts, restored by stopScreenShareInternal.
     */
    private var cameraWasEnabledBeforeShare = true
    private var micWasEnabledBeforeShare = true
    /**
     * While true, setMicEnabled refuses to turn the mic on, and newly added remote audio tracks
     * start disabled.
     */
    private var onHold = false
    private var micEnabledBeforeHold = true
    private var cameraEnabledBeforeHold = true
    /**
     * Remote audio tracks, kept unique by id. They are collected from onAddTrack and from the
     * receivers list so hold can mute every one of them.
     */
    private val remoteAudioTracks = mutableListOf<AudioTrack>()
    /**
     * Software NS and AEC preferences. Only audioProcessingConstraints reads them, so they take
     * effect when an audio source is next created.
     */
    private var noiseSuppressionEnabled = true
    private var echoCancellationEnabled = true

    /** Adaptive bitrate / simulcast state. */
    private var lastBytesTotal = 0L
    /**
     * 0 means no previous stats sample. The first parseRtcStats call therefore reports a null
     * bitrate and only records the baseline.
     */
    private var lastStatsAtMs = 0L
    /**
     * Counts of consecutive stats samples with weak or OK network pressure. Each kind of sample
     * resets the other counter, so proposeTier sees runs rather than totals.
     */
    private var adaptWeakStreak = 0
    private var adaptGoodStreak = 0
    /**
     * Values last pushed to capture and encoders. Null forces the next comparison to count as a
     * change, which is why share start and camera restore clear lastAppliedAdaptTier.
     */
    private var lastAppliedAdaptTier: AdaptiveVideoTier? = null
    private var lastAppliedOnWifi: Boolean? = null
    private var lastAppliedTurnRelay: Boolean? = null
    /**
     * 0 means adaptation has not started. For 10 seconds after it is set, maybeAdaptOutboundVideo
     * treats samples as warm-up.
     */
    private var videoAdaptStartedAtMs = 0L
    /**
     * Starts from forceRelay and is rewritten on every stats parse from the selected pair's
     * candidate types.
     */
    private var usingTurnRelay = forceRelay
    /**
     * Set by rememberCamera1080 whenever a camera capturer is created. It feeds every profile
     * calculation.
     */
    private var cameraCan1080 = false

    /**
     * Mutable copy of the constructor flag; upgradeToVideo turns it on mid-call.
     */
    private var enableVideo = enableVideo
    private var lessData = startLessData
    /**
     * Starting tier comes from the less-data setting. setLessDataMode and upgradeToVideo reset it
     * the same way.
     */
    private var adaptiveTier = AdaptiveVideoBitrate.baselineTier(startLessData)
    private var torchEnabled = false

    private var factory: PeerConnectionFactory
    private var audioDeviceModule: JavaAudioDeviceModule? = null

    /**
     * Remote candidates that arrived before any remote description. flushPendingRemoteIce drains
     * them once a remote offer or answer is set.
     */
    private val pendingRemoteIce = mutableListOf<IceCandidate>()
    /**
     * Set first in dispose. Observer callbacks and SDP completions check it so nothing reaches the
     * listener after teardown.
     */
    internal var disposed = false

    /**
     * Becomes true only when setLocalDescription for an offer succeeds. createOffer without force
     * returns early while it is set, and clearOfferSent or the renegotiating paths reset it.
     */
    internal var offerSent = false
    /** Guards against sending a duplicate local answer. */
    internal var answerSent = false

    init {
        // Must run before any factory object is created. The call is idempotent per process and
        // rethrows if native initialization fails, which aborts construction.
        ensurePeerConnectionFactoryInitialized(appContext)

        // The two boolean flags turn on the library's Intel VP8 hardware encoder and H.264 High
        // profile support.
        val encoderFactory = DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true)
        val decoderFactory = DefaultVideoDecoderFactory(eglBase.eglBaseContext)

        // Hardware AEC off, hardware NS on; software AEC/NS/AGC come from the audio source constraints.
        val admResult = runCatching {
            JavaAudioDeviceModule.builder(appContext)
                .setUseHardwareAcousticEchoCanceler(false)
                .setUseHardwareNoiseSuppressor(true)
                .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                .createAudioDeviceModule()
        }.onFailure { e ->
            Log.w(TAG, "JavaAudioDeviceModule unavailable: ${e.message}")
        }.getOrNull()
        // Kept so dispose can release it after the factory.
        audioDeviceModule = admResult

        val factoryBuilder = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(decoderFactory)
        admResult?.let { factoryBuilder.setAudioDeviceModule(it) }
        factory = factoryBuilder.createPeerConnectionFactory()
        Log.i(
            TAG,
            "T368 audio processing defaults: NS=$noiseSuppressionEnabled AEC=$echoCancellationEnabled " +
                "AGC=on hardwareAdm=${admResult != null} source=VOICE_COMMUNICATION " +
                "(software googAEC/NS/AGC; OEM may still pass hiss — Partial)",
        )

        // Falls back to two public STUN servers when nothing valid was parsed, including the case
        // where every entry was a TURN server skipped for missing credentials.
        val parsed = parseIceServers(iceServerMaps)
        val iceServers = if (parsed.isNotEmpty()) parsed else listOf(
            PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
            PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer(),
        )
        // Counts servers rather than URLs: a server listing both turn: and turns: URLs counts
        // once.
        val turnCount = iceServers.count { server ->
            server.urls.any { url ->
                val u = url.lowercase()
                u.startsWith("turn:") || u.startsWith("turns:")
            }
        }
        Log.i(TAG, "ICE servers configured: ${iceServers.size} (turn=$turnCount)")
        if (turnCount == 0) {
            Log.w(
                TAG,
                "No TURN servers — Wi‑Fi↔cellular calls may fail ICE. Set MESSENGER_ICE_SERVERS_JSON.",
            )
        }

        val rtcConfig = PeerConnection.RTCConfiguration(iceServers).apply {
            // Unified Plan is what lets the code use transceivers, senders and setTrack instead of
            // stream-level APIs.
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            // Continual gathering keeps producing candidates after a network change; each one goes
            // out through onIceCandidate.
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            // Relay-only only when forced and a TURN server is configured.
            val relayOnly = forceRelay && turnCount > 0
            iceTransportsType = if (relayOnly) {
                Log.i(TAG, "Force-relay ON — IceTransportsType.RELAY (TurnProve only; not same-Wi‑Fi default)")
                PeerConnection.IceTransportsType.RELAY
            } else {
                if (forceRelay && turnCount == 0) {
                    Log.w(TAG, "Force-relay requested but no TURN — falling back to ALL")
                }
                Log.i(TAG, "CALL81 IceTransportsType.ALL (host+srflx+relay — same-Wi‑Fi safe)")
                PeerConnection.IceTransportsType.ALL
            }
            // MAXBUNDLE with RTCP mux REQUIRE puts all media and RTCP on one transport. That is
            // what lets parseRtcStats read a single selected candidate pair as the call's path.
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
            // Pre-gathers a pool of candidates before the first offer, so initial gathering starts
            // sooner.
            iceCandidatePoolSize = 4
        }

        peerConnection = factory.createPeerConnection(
            rtcConfig,
            object : PeerConnection.Observer {
                override fun onSignalingChange(newState: PeerConnection.SignalingState?) {}
                // Reports every ICE state to the listener. On CONNECTED or COMPLETED it re-runs
                // remote sink binding on the main thread, in case the track arrived before a
                // renderer or receiver was ready.
                override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
                    if (disposed) return
                    val state = newState?.name ?: "UNKNOWN"
                    listener.onConnectionState(state)
                    if (newState == PeerConnection.IceConnectionState.CONNECTED ||
                        newState == PeerConnection.IceConnectionState.COMPLETED
                    ) {
                        mainHandler.post { ensureRemoteVideoSink() }
                    }
                }
                // When ICE starts receiving again after a gap, the remote sink is rebound. Going
                // false triggers nothing.
                override fun onIceConnectionReceivingChange(receiving: Boolean) {
                    if (disposed) return
                    if (receiving) {
                        Log.i(TAG, "CALL85 ICE receiving=true — rebind remote video sink")
                        mainHandler.post { ensureRemoteVideoSink() }
                    }
                }
                override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) {}
                override fun onIceCandidate(candidate: IceCandidate?) {
                    // Null candidates and anything after dispose are dropped.
                    if (candidate == null || disposed) return
                    val sdp = candidate.sdp ?: ""
                    // Candidate type is found by substring match on the candidate line. For
                    // example, "... typ srflx raddr ..." maps to srflx, and an empty sdp maps to
                    // other. It is only used for logging.
                    val typ = when {
                        sdp.contains(" typ relay", ignoreCase = true) -> "relay"
                        sdp.contains(" typ srflx", ignoreCase = true) -> "srflx"
                        sdp.contains(" typ prflx", ignoreCase = true) -> "prflx"
                        sdp.contains(" typ host", ignoreCase = true) -> "host"
                        else -> "other"
                    }
                    if (typ == "host") {
                        Log.i(TAG, "CALL81 local ICE host mid=${candidate.sdpMid} (same-Wi‑Fi path)")
                    } else {
                        Log.d(TAG, "CALL81 local ICE typ=$typ mid=${candidate.sdpMid}")
                    }
                    listener.onIceCandidate(sdp, candidate.sdpMid, candidate.sdpMLineIndex)
                }
                override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
                override fun onAddStream(stream: MediaStream?) {}
                override fun onRemoveStream(stream: MediaStream?) {}
                override fun onDataChannel(dc: DataChannel?) {}
                override fun onRenegotiationNeeded() {}
                // Runs when a remote track is added. Video tracks are bound at once, even before
                // renderers exist. Audio tracks are recorded for hold, and one that arrives while
                // on hold starts disabled.
                override fun onAddTrack(
                    receiver: RtpReceiver?,
                    mediaStreams: Array<out MediaStream>?,
                ) {
                    // Bind remote video even when the renderer is attached after the track arrives.
                    val track = receiver?.track() ?: return
                    if (track is VideoTrack) {
                        bindRemoteVideoTrack(track, source = "onAddTrack")
                    } else if (track is AudioTrack) {
                        // The id check keeps the list unique when the same track is seen both here
                        // and in applyRemoteAudioHold's receiver scan.
                        if (remoteAudioTracks.none { it.id() == track.id() }) {
                            remoteAudioTracks.add(track)
                        }
                        if (onHold) track.setEnabled(false)
                    }
                }
                // Forwards only CONNECTED, DISCONNECTED and FAILED; other peer connection states
                // such as NEW or CLOSED are ignored.
                override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
                    if (disposed) return
                    newState?.let {
                        when (it.name) {
                            "CONNECTED", "DISCONNECTED", "FAILED" -> {
                                listener.onConnectionState(it.name)
                                if (it.name == "CONNECTED") {
                                    mainHandler.post { ensureRemoteVideoSink() }
                                }
                            }
                        }
                    }
                }
            },
        )

        // A failure here is reported through onError but does not fail construction. The session
        // then exists with the peer connection but possibly no local tracks.
        runCatching { addLocalTracks() }
            .onFailure { e ->
                Log.e(TAG, "addLocalTracks failed: ${e.message}", e)
                listener.onError(e.message ?: "Camera or microphone failed to start")
            }
    }

    /**
     * Read-only views of internal state for call UI.
     */
    val isScreenSharing: Boolean get() = sharingScreen
    val isNoiseSuppressionEnabled: Boolean get() = noiseSuppressionEnabled
    val isEchoCancellationEnabled: Boolean get() = echoCancellationEnabled
    val isUsingFrontCamera: Boolean get() = usingFrontCamera
    val isTorchOn: Boolean get() = torchEnabled
    val isOnHold: Boolean get() = onHold
    /**
     * True only on video calls whose current tier is considered a poor-network tier for the
     * current less-data mode.
     */
    val isAdaptingPoorNetwork: Boolean
        get() = enableVideo && AdaptiveVideoBitrate.isPoorHintTier(adaptiveTier, lessData)

    /** Torch only on the rear camera, and only if the capturer exposes setTorch. */
    val isTorchAvailable: Boolean
        get() = enableVideo && !sharingScreen && !usingFrontCamera && capturerSupportsTorch()

    /**
     * Reads one stats report and returns a CallQualitySnapshot. The same pass also drives
     * adaptation, so outbound video only changes tier as often as this is called. Results from
     * getStats are posted to the main thread. With no peer connection, an "idle" snapshot is
     * returned synchronously on the caller's thread.
     */
    fun collectStats(onResult: (CallQualitySnapshot) -> Unit) {
        val pc = peerConnection ?: run {
            onResult(CallQualitySnapshot(iceOrConn = "idle", source = "p2p"))
            return
        }
        runCatching {
            pc.getStats { report ->
                val base = parseRtcStats(report)
                // Adaptation runs before the profile is read, so the snapshot shows the tier just
                // chosen rather than the previous one.
                if (enableVideo) maybeAdaptOutboundVideo(base)
                val profile = if (enableVideo) currentVideoProfile(sharingScreen) else null
                val onWifi = AdaptiveVideoBitrate.isUnmeteredWifi(appContext)
                val planFullHd = planEntitlements.allowsFullHdCall()
                // Builds a log-only summary line of the encode settings and eligibility inputs; it
                // has no effect on the snapshot.
                val fullHdProbe = profile?.let { p ->
                    CallAdaptiveBitrateHonesty.fullHdProbeLine(
                        encodeWidth = p.width,
                        encodeHeight = p.height,
                        encodeFps = p.fps,
                        encodeMaxKbps = p.maxBitrateBps / 1000,
                        onWifi = onWifi,
                        planFullHd = planFullHd,
                        camera1080 = cameraCan1080,
                        turnRelay = usingTurnRelay,
                        lessData = lessData,
                        softTier = adaptiveTier.name,
                    )
                }
                fullHdProbe?.let { Log.i("CallHdV6", it) }
                val adapting = isAdaptingPoorNetwork
                // Fields tied to outbound video are null on audio-only calls. The quality label
                // from the parser wins, and "adapting" is used only when the parser gave none and
                // the tier counts as poor.
                val snap = base.copy(
                    adaptingPoorNetwork = adapting,
                    adaptiveTier = if (enableVideo) adaptiveTier.name else null,
                    qualityLabel = base.qualityLabel ?: if (adapting) "adapting" else null,
                    captureWidth = profile?.width?.takeIf { it > 0 },
                    captureHeight = profile?.height?.takeIf { it > 0 },
                    captureFps = profile?.fps,
                    encodeMaxKbps = profile?.maxBitrateBps?.div(1000),
                    onWifi = if (enableVideo) onWifi else null,
                    planFullHd = if (enableVideo) planFullHd else null,
                    camera1080 = if (enableVideo) cameraCan1080 else null,
                    turnRelay = if (enableVideo) usingTurnRelay else null,
                    lessData = if (enableVideo) lessData else null,
                )
                mainHandler.post { onResult(snap) }
            }
        }.onFailure { e ->
            Log.w(TAG, "getStats failed: ${e.message}")
            // Covers a getStats call that throws synchronously; the caller still gets a snapshot,
            // marked stats-error, on the main thread.
            mainHandler.post { onResult(CallQualitySnapshot(iceOrConn = "stats-error", source = "p2p")) }
        }
    }

    /**
     * Moves the outbound video tier high/medium/low from network pressure (RTT, loss, bitrate) and path.
     */
    private fun maybeAdaptOutboundVideo(snap: CallQualitySnapshot) {
        // The relay decision is recomputed from the parsed candidate types, with forceRelay always
        // counting as relay.
        val relay = AdaptiveVideoBitrate.isTurnRelay(snap.localCandidateType, snap.remoteCandidateType) || forceRelay
        usingTurnRelay = relay
        // Warm-up covers the first 10 s after capture started. For example, started at t and
        // sampled at t+6000 ms gives warmup=true, which tells networkPressure and proposeTier to
        // ignore low measured bitrate while the encoder ramps up.
        val warmup = videoAdaptStartedAtMs > 0L &&
            (System.currentTimeMillis() - videoAdaptStartedAtMs) < 10_000L
        val pressure = AdaptiveVideoBitrate.networkPressure(snap, true, warmup)
        // Any pressure value other than OK, MODERATE or SEVERE leaves both streaks unchanged.
        when (pressure) {
            AdaptiveVideoBitrate.NetworkPressure.OK -> {
                adaptGoodStreak++
                adaptWeakStreak = 0
            }
            AdaptiveVideoBitrate.NetworkPressure.MODERATE,
            AdaptiveVideoBitrate.NetworkPressure.SEVERE,
            -> {
                adaptWeakStreak++
                adaptGoodStreak = 0
            }
            else -> Unit
        }
        // The tier proposal depends on the streak lengths, so a single bad or good sample usually
        // isn't enough to change it; the exact thresholds live in AdaptiveVideoBitrate.
        val proposed = AdaptiveVideoBitrate.proposeTier(
            snap = snap,
            current = adaptiveTier,
            lessData = lessData,
            weakStreak = adaptWeakStreak,
            goodStreak = adaptGoodStreak,
            ignoreLowBitrate = warmup,
        )
        val onWifi = AdaptiveVideoBitrate.isUnmeteredWifi(appContext)
        // Reapplies when the tier changes, when the relay path or tier differs from what was last
        // applied, or when Wi‑Fi status flips. Otherwise nothing is pushed to the capturer or
        // encoders.
        val changed = proposed != adaptiveTier
        val relayChanged = lastAppliedTurnRelay != relay || lastAppliedAdaptTier != proposed
        if (!changed && !relayChanged && lastAppliedOnWifi == onWifi) return
        adaptiveTier = proposed
        // force=true because the comparison above has already decided a change is needed.
        applyAdaptiveVideoProfile(force = true)
    }

    /**
     * Pushes the current profile to the camera format and sender encodings. Without force, it
     * returns when tier, Wi‑Fi and relay all match the last applied values. With force, it always
     * reapplies and records these values as the new baseline.
     */
    private fun applyAdaptiveVideoProfile(force: Boolean = false) {
        if (!enableVideo) return
        val onWifi = AdaptiveVideoBitrate.isUnmeteredWifi(appContext)
        val profile = currentVideoProfile(sharingScreen, onWifi)
        val same = lastAppliedAdaptTier == adaptiveTier &&
            lastAppliedOnWifi == onWifi &&
            lastAppliedTurnRelay == usingTurnRelay
        if (!force && same) return
        lastAppliedAdaptTier = adaptiveTier
        lastAppliedOnWifi = onWifi
        lastAppliedTurnRelay = usingTurnRelay
        // The first application starts the warm-up clock if no capture path has set it yet.
        if (videoAdaptStartedAtMs == 0L) videoAdaptStartedAtMs = System.currentTimeMillis()
        val planFullHd = planEntitlements.allowsFullHdCall()
        Log.i(
            TAG,
            "T227 adapt tier=$adaptiveTier bitrate=${profile.maxBitrateBps} size=${profile.width}x${profile.height} fps=${profile.fps} scale=${profile.scaleResolutionDownBy} share=$sharingScreen wifi=$onWifi relay=$usingTurnRelay planHd=$planFullHd cam1080=$cameraCan1080 (V2–V5 720/1080+simulcast · not 4K · not WhatsApp HD; lessData bitrate only — camera not stopped)",
        )
        // Only the camera capture format changes. Screen capture keeps the size and frame rate
        // given at share start, and a width or height of 0 in the profile skips the call.
        if (!sharingScreen && profile.width > 0 && profile.height > 0) {
            runCatching {
                capturer?.changeCaptureFormat(profile.width, profile.height, profile.fps)
            }.onFailure { Log.w(TAG, "changeCaptureFormat: ${it.message}") }
        }
        applyVideoEncodingCaps(profile)
    }

    /**
     * Reads the sender's current parameters, edits the encodings in place and writes them back. A
     * missing sender, null parameters or empty encodings leave things unchanged, because the
     * returns inside runCatching exit the whole function.
     */
    private fun applyVideoEncodingCaps(profile: AdaptiveVideoProfile) {
        val sender = videoSender ?: return
        runCatching {
            val params = sender.parameters ?: return
            val encodings = params.encodings ?: return
            if (encodings.isEmpty()) return
            val layers = AdaptiveVideoBitrate.simulcastLayers(profile, lessData)
            when {
                // Single-encoding path, used when the sender has one encoding (for example a
                // sender from addTrack or a reused recv-only transceiver) or the ladder has one
                // layer. Every encoding gets the profile's bitrate, fps and scale and is kept
                // active.
                encodings.size == 1 || layers.size == 1 -> {
                    encodings.forEach { enc ->
                        enc.active = true
                        enc.maxBitrateBps = profile.maxBitrateBps
                        enc.maxFramerate = profile.fps
                        enc.scaleResolutionDownBy = profile.scaleResolutionDownBy
                    }
                }
                else -> {
                    // Simulcast path. A layer whose rid matches the encoding's lowercased rid
                    // wins. Otherwise the layer at the same index is used, and if the index is
                    // past the ladder, the layer with the smallest scale (least downscaled).
                    encodings.forEachIndexed { index, enc ->
                        val layer = layers.getOrNull(index) ?: layers.minByOrNull { it.scale } ?: layers.last()
                        val ridKey = enc.rid?.lowercase().orEmpty()
                        val byRid = layers.find { it.rid == ridKey } ?: layer
                        // Tier decides which layers send. HIGH enables all of them, MEDIUM
                        // disables rid "h", and LOW keeps only rid "l". For example, encodings
                        // h/m/l at MEDIUM give h inactive and m and l active.
                        enc.active = when (adaptiveTier) {
                            AdaptiveVideoTier.HIGH -> true
                            AdaptiveVideoTier.MEDIUM -> byRid.rid != "h"
                            AdaptiveVideoTier.LOW -> byRid.rid == "l"
                        }
                        enc.maxBitrateBps = byRid.maxBitrateBps
                        enc.maxFramerate = byRid.fps
                        enc.scaleResolutionDownBy = byRid.scale
                    }
                }
            }
            // setParameters returns false when the native side rejects the edit; the previous
            // parameters then stay in force.
            if (!sender.setParameters(params)) {
                Log.w(TAG, "setParameters returned false for adaptive bitrate")
            } else {
                Log.i(TAG, "simulcast encodings=${encodings.size} tier=$adaptiveTier")
            }
        }.onFailure { Log.w(TAG, "applyVideoEncodingCaps: ${it.message}") }
    }

    /**
     * Folds one stats report into raw metrics and also updates the bitrate baseline and
     * usingTurnRelay. Because of those side effects, each call changes what the next one measures.
     */
    private fun parseRtcStats(report: RTCStatsReport): CallQualitySnapshot {
        var rtt: Double? = null
        var jitter: Double? = null
        var loss = 0L
        var received = 0L
        var pathState: String? = null
        var bytesSent = 0L
        var bytesRecv = 0L
        val candidateTypes = mutableMapOf<String, String?>()
        var localId: String? = null
        var remoteId: String? = null

        for ((_, stats) in report.statsMap) {
            when (stats.type) {
                "candidate-pair" -> {
                    // A pair contributes when it is selected or nominated or has succeeded, or,
                    // while no RTT is known yet, when it has any state. Later qualifying pairs
                    // overwrite earlier ones, so with several matches the last in map iteration
                    // order wins.
                    val m = stats.members
                    val selected = m["selected"] as? Boolean
                    val nominated = m["nominated"] as? Boolean
                    val state = (m["state"] as? String) ?: ""
                    val isPrimary = selected == true || nominated == true
                    if (isPrimary ||
                        state.equals("succeeded", ignoreCase = true) ||
                        (rtt == null && state.isNotBlank())
                    ) {
                        (m["currentRoundTripTime"] as? Number)?.let {
                            // The stat is in seconds; for example, 0.085 becomes 85.0 ms.
                            rtt = it.toDouble() * 1000.0
                        }
                        if (state.isNotBlank()) pathState = state
                        (m["localCandidateId"] as? String)?.let { localId = it }
                        (m["remoteCandidateId"] as? String)?.let { remoteId = it }
                    }
                }
                "local-candidate", "remote-candidate" -> {
                    val m = stats.members
                    val id = stats.id
                    // Records each candidate's type by stats id so the chosen pair's local and
                    // remote ids can be resolved after the loop, whatever order the entries came
                    // in.
                    val type = (m["candidateType"] as? String) ?: (m["candidate_type"] as? String)
                    if (id != null && !type.isNullOrBlank()) {
                        candidateTypes[id] = type
                    }
                }
                "transport" -> {
                    val m = stats.members
                    (m["iceState"] as? String)?.let {
                        // The transport's ICE state overwrites a pair state that was seen earlier
                        // in iteration, and is overwritten by one seen later.
                        pathState = it
                    }
                }
                "inbound-rtp" -> {
                    // Packet and byte counts add up across all inbound streams, audio and video
                    // alike. Jitter keeps the largest value in ms; for example, streams at 0.004 s
                    // and 0.012 s give 12.0.
                    val m = stats.members
                    (m["packetsLost"] as? Number)?.let { loss += it.toLong() }
                    (m["packetsReceived"] as? Number)?.let { received += it.toLong() }
                    (m["bytesReceived"] as? Number)?.let { bytesRecv += it.toLong() }
                    (m["jitter"] as? Number)?.let {
                        jitter = (jitter ?: 0.0).coerceAtLeast(it.toDouble() * 1000.0)
                    }
                }
                "outbound-rtp" -> {
                    val m = stats.members
                    (m["bytesSent"] as? Number)?.let { bytesSent += it.toLong() }
                }
            }
        }

        val now = System.currentTimeMillis()
        // Bitrate covers sent plus received bytes. Example: a total of 1,000,000 bytes at the
        // previous sample and 1,250,000 two seconds later gives 250,000×8/2/1000 = 1000 kbps.
        val totalBytes = bytesSent + bytesRecv
        var bitrate: Int? = null
        if (lastStatsAtMs > 0L && now > lastStatsAtMs) {
            // If counters go backwards, the delta clamps to 0 instead of giving a negative rate.
            val deltaBytes = (totalBytes - lastBytesTotal).coerceAtLeast(0L)
            val deltaSeconds = (now - lastStatsAtMs) / 1000.0
            // Samples taken less than 0.2 s apart leave bitrate null, since such a short interval
            // gives an unreliable rate; the baseline still moves forward below.
            if (deltaSeconds > 0.2) {
                bitrate = (deltaBytes * 8.0 / deltaSeconds / 1000.0)
                    .toInt()
                    .coerceAtLeast(0)
            }
        }
        lastStatsAtMs = now
        lastBytesTotal = totalBytes

        val total = loss + received
        // Loss is cumulative since the streams started. For example, 5 lost and 95 received gives
        // 5.0 %; with no packets at all it is null.
        val lossPct = if (total > 0L) (loss * 100.0f) / total.toFloat() else null
        val localType = localId?.let { candidateTypes[it] }
        val remoteType = remoteId?.let { candidateTypes[it] }
        // Either end using a relay candidate, or forceRelay, marks the path as relayed; this
        // shared field is later read by profile selection.
        val turnPath = AdaptiveVideoBitrate.isTurnRelay(localType, remoteType) || forceRelay
        usingTurnRelay = turnPath
        Log.i(
            TAG,
            "ICE path state=${pathState ?: "?"} local=$localType remote=$remoteType relay=$turnPath rtt=${rtt?.toLong()}",
        )

        return CallQualitySnapshot(
            rttMs = rtt?.toLong(),
            packetLossPct = lossPct,
            bitrateKbps = bitrate,
            jitterMs = jitter,
            iceOrConn = pathState,
            localCandidateType = localType,
            remoteCandidateType = remoteType,
            source = "p2p",
        )
    }

    /**
     * Makes track the remote video track. It first detaches the renderer and probe from a
     * different previous track, then always attaches the probe. The renderer is attached only if
     * one exists; otherwise attachRenderers finishes the job later.
     */
    private fun bindRemoteVideoTrack(track: VideoTrack, source: String) {
        if (disposed) return
        val previous = remoteVideoTrack
        if (previous != null && previous != track) {
            remoteRenderer?.let { r -> runCatching { previous.removeSink(r) } }
            runCatching { previous.removeSink(remoteFrameProbe) }
            remoteFrameProbeAttached = false
        }
        remoteVideoTrack = track
        track.setEnabled(true)
        if (!remoteFrameProbeAttached) {
            runCatching {
                // removeSink before addSink keeps a sink from being registered twice when binding
                // repeats for the same track.
                track.removeSink(remoteFrameProbe)
                track.addSink(remoteFrameProbe)
                remoteFrameProbeAttached = true
            }
        }
        val renderer = remoteRenderer ?: run {
            Log.w(TAG, "CALL85 remote track ready via=$source — waiting for attachRenderers")
            return
        }
        runCatching {
            track.removeSink(renderer)
            track.addSink(renderer)
            Log.i(TAG, "CALL85 remote sink attached via=$source track=${track.id()}")
        }.onFailure { Log.w(TAG, "CALL85 remote addSink via=$source: ${it.message}") }
    }

    /** Attaches or rebinds renderer sinks once surfaces are ready. */
    fun attachRenderers(local: SurfaceViewRenderer?, remote: SurfaceViewRenderer?) {
        // After dispose the EGL context is released, so initializing renderers would fail; the
        // call is refused instead.
        if (disposed) {
            Log.w(TAG, "attachRenderers ignored — session disposed")
            return
        }
        // Same renderer objects already initialized: only mirroring, surface settings and the
        // remote sink are refreshed, with no release or re-init.
        if (localRenderer === local && remoteRenderer === remote && renderersInitialized) {
            local?.setMirror(!sharingScreen && usingFrontCamera)
            configureRendererSurfaces(local, remote)
            ensureRemoteVideoSink()
            return
        }
        // Sinks are removed before release so the tracks stop sending frames to surfaces being
        // torn down.
        runCatching {
            localVideoTrack?.let { t -> localRenderer?.let { t.removeSink(it) } }
            remoteVideoTrack?.let { t -> remoteRenderer?.let { t.removeSink(it) } }
            if (renderersInitialized) {
                localRenderer?.release()
                remoteRenderer?.release()
            }
        }.onFailure { Log.w(TAG, "prior renderer release: ${it.message}") }
        localRenderer = local
        remoteRenderer = remote
        renderersInitialized = false
        // Resetting the first-frame flag makes hasReceivedRemoteVideoFrame report frames received
        // since this attach.
        remoteFirstFrameLogged.set(false)
        runCatching {
            // Both renderers share the session's EGL context. The null second argument means no
            // renderer events are reported.
            local?.init(eglBase.eglBaseContext, null)
            remote?.init(eglBase.eglBaseContext, null)
            configureRendererSurfaces(local, remote)
            // The local preview is mirrored only for the front camera and never while screen
            // sharing.
            local?.setMirror(!sharingScreen && usingFrontCamera)
            // If init throws, this flag stays false, so later detaches won't call release on
            // surfaces that never initialized.
            renderersInitialized = local != null || remote != null
            local?.let { r -> localVideoTrack?.addSink(r) }
            ensureRemoteVideoSink()
            // Covers the case where onAddTrack fired before the peer connection reported a video
            // receiver track, or fired while no remote track was recorded.
            if (remoteVideoTrack == null) {
                scanReceiversForRemoteVideo("attachRenderers")
            }
            Log.i(
                TAG,
                "CALL85 attachRenderers local=${local != null} remote=${remote != null} track=${remoteVideoTrack != null}",
            )
        }.onFailure { e ->
            Log.e(TAG, "attachRenderers init failed: ${e.message}", e)
            renderersInitialized = false
            listener.onError(e.message ?: "Video surface failed to start")
        }
    }

    /**
     * The remote view is the full-screen layer: aspect-fill, never mirrored, not an overlay. The
     * local view is set as a media overlay so it draws above the remote surface.
     */
    private fun configureRendererSurfaces(local: SurfaceViewRenderer?, remote: SurfaceViewRenderer?) {
        remote?.apply {
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            setEnableHardwareScaler(true)
            setMirror(false)
            setZOrderMediaOverlay(false)
        }
        local?.apply {
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            setEnableHardwareScaler(true)
            setZOrderMediaOverlay(true)
        }
    }

    /**
     * Removes both sinks and releases both surfaces, then drops the renderer references. The
     * remote track, the probe and the local track are left as they are, so a later attachRenderers
     * can rebind them.
     */
    fun detachRenderers() {
        runCatching {
            localVideoTrack?.let { vt -> localRenderer?.let { vt.removeSink(it) } }
            remoteVideoTrack?.let { vt -> remoteRenderer?.let { vt.removeSink(it) } }
            if (renderersInitialized) {
                localRenderer?.release()
                remoteRenderer?.release()
            }
        }.onFailure { Log.w(TAG, "detachRenderers: ${it.message}") }
        localRenderer = null
        remoteRenderer = null
        renderersInitialized = false
    }

    /**
     * Releases the renderer surfaces but keeps the remote [VideoTrack].
     * Reattach with [attachRenderers].
     */
    fun softDetachRenderers() {
        runCatching {
            localVideoTrack?.let { vt -> localRenderer?.let { vt.removeSink(it) } }
            remoteVideoTrack?.let { vt -> remoteRenderer?.let { vt.removeSink(it) } }
            if (renderersInitialized) {
                localRenderer?.release()
                remoteRenderer?.release()
            }
        }.onFailure { Log.w(TAG, "softDetachRenderers: ${it.message}") }
        localRenderer = null
        remoteRenderer = null
        renderersInitialized = false
        // The probe stays on the remote track, so first-frame detection keeps working while no
        // surface is attached.
        Log.i(TAG, "CALL85 softDetachRenderers keepTrack=${remoteVideoTrack != null} probe=$remoteFrameProbeAttached")
    }

    /**
     * Ensures the remote track feeds the remote renderer.
     * Safe to call before [attachRenderers]; binds once a surface exists.
     */
    fun ensureRemoteVideoSink() {
        if (disposed) return
        // With no recorded track, it scans receivers. A successful scan stores the track through
        // bindRemoteVideoTrack, so it is read back from the field.
        val track = remoteVideoTrack ?: run {
            if (!scanReceiversForRemoteVideo("ensureScan")) {
                Log.w(TAG, "CALL85 ensureRemoteVideoSink — no remote video track yet")
                return
            }
            remoteVideoTrack ?: return
        }
        if (!remoteFrameProbeAttached) {
            runCatching {
                track.removeSink(remoteFrameProbe)
                track.addSink(remoteFrameProbe)
                remoteFrameProbeAttached = true
            }
        }
        val renderer = remoteRenderer ?: run {
            Log.w(TAG, "CALL85 ensureRemoteVideoSink — no remote renderer yet")
            return
        }
        runCatching {
            track.removeSink(renderer)
            track.addSink(renderer)
            // Re-enables the remote track on every bind, undoing anything that disabled it.
            track.setEnabled(true)
            Log.i(TAG, "CALL85 ensureRemoteVideoSink ok track=${track.id()}")
        }.onFailure { Log.w(TAG, "CALL85 ensureRemoteVideoSink: ${it.message}") }
    }

    /**
     * Binds every receiver whose track is video and returns whether any was found. With several
     * video receivers, the last one iterated ends up as remoteVideoTrack.
     */
    private fun scanReceiversForRemoteVideo(source: String): Boolean {
        val pc = peerConnection ?: return false
        var bound = false
        pc.receivers?.forEach { receiver ->
            val track = receiver.track()
            if (track is VideoTrack) {
                bindRemoteVideoTrack(track, source = source)
                bound = true
            }
        }
        return bound
    }

    /** True after at least one decoded remote video frame. */
    fun hasReceivedRemoteVideoFrame(): Boolean = remoteFirstFrameLogged.get()

    fun setMicEnabled(enabled: Boolean) {
        // While on hold, only muting is accepted. setMicEnabled(true) is ignored, and the mic
        // comes back through setOnHold(false) using the saved state.
        if (onHold && enabled) return
        localAudioTrack?.setEnabled(enabled)
    }

    /**
     * Idempotent per state. Hold saves the mic and camera states, mutes the mic, stops the camera
     * and mutes remote audio. Resume restores the saved states. onHold is set last, so
     * setCameraEnabled and the mic calls inside run under the previous hold value.
     */
    fun setOnHold(hold: Boolean) {
        if (onHold == hold) return
        if (hold) {
            micEnabledBeforeHold = localAudioTrack?.enabled() ?: true
            // While sharing, the camera is recorded as off, and the screen track is neither paused
            // nor restored by hold.
            cameraEnabledBeforeHold = if (sharingScreen) false else localVideoTrack?.enabled() ?: true
            localAudioTrack?.setEnabled(false)
            // setCameraEnabled(false) also stops capture and turns off the torch.
            if (!sharingScreen && enableVideo) setCameraEnabled(false)
            applyRemoteAudioHold(true)
            Log.i(TAG, "Call on hold (local)")
        } else {
            localAudioTrack?.setEnabled(micEnabledBeforeHold)
            if (!sharingScreen && enableVideo) setCameraEnabled(cameraEnabledBeforeHold)
            applyRemoteAudioHold(false)
            Log.i(TAG, "Call resumed from hold")
        }
        onHold = hold
    }

    /** Mutes or restores remote audio playout for hold. */
    private fun applyRemoteAudioHold(mute: Boolean) {
        // Picks up remote audio receivers that onAddTrack may not have reported before muting, so
        // every current remote track is covered.
        peerConnection?.receivers?.forEach { receiver ->
            val t = receiver.track()
            if (t is AudioTrack && remoteAudioTracks.none { it.id() == t.id() }) {
                remoteAudioTracks.add(t)
            }
        }
        for (track in remoteAudioTracks.toList()) {
            runCatching {
                // Disabling the track stops playout. The reflective volume call is an extra step,
                // and failures in it are swallowed by the inner runCatching.
                track.setEnabled(!mute)
                runCatching {
                    // Set playout volume via reflection where the track exposes setVolume.
                    val m = track.javaClass.methods.firstOrNull {
                        it.name == "setVolume" && it.parameterTypes.size == 1
                    }
                    if (m != null) {
                        m.invoke(track, if (mute) 0.0 else 1.0)
                    }
                }
            }
        }
    }

    fun setNoiseSuppression(enabled: Boolean) {
        // The Boolean result of setAudioProcessing is dropped here.
        setAudioProcessing(noiseSuppression = enabled, echoCancellation = echoCancellationEnabled)
    }

    fun setEchoCancellation(enabled: Boolean) {
        setAudioProcessing(noiseSuppression = noiseSuppressionEnabled, echoCancellation = enabled)
    }

    /**
     * Applies preferred audio processing settings; deferred if [peerConnection] is not ready yet.
     */
    fun applyPreferredAudioProcessing(noiseSuppression: Boolean, echoCancellation: Boolean): Boolean {
        // The flags are stored even without a peer connection, so the next audio source created
        // from audioProcessingConstraints uses them. The deferred case returns true.
        noiseSuppressionEnabled = noiseSuppression
        echoCancellationEnabled = echoCancellation
        if (peerConnection == null) {
            Log.i(
                TAG,
                "applyPreferredAudioProcessing deferred until PC (NS=$noiseSuppression AEC=$echoCancellation)",
            )
            return true
        }
        // Unlike setAudioProcessing, this rebuilds even when the values are unchanged.
        val ok = rebuildLocalAudioTrack()
        Log.i(
            TAG,
            "applyPreferredAudioProcessing NS=$noiseSuppression AEC=$echoCancellation AGC=on ok=$ok",
        )
        return ok
    }

    /**
     * Returns false without a peer connection and true without work when nothing changed.
     * Otherwise it stores the flags and swaps in a new audio source and track built with the new
     * constraints.
     */
    fun setAudioProcessing(noiseSuppression: Boolean, echoCancellation: Boolean): Boolean {
        if (peerConnection == null) {
            Log.w(TAG, "setAudioProcessing: no peer connection")
            return false
        }
        if (noiseSuppressionEnabled == noiseSuppression && echoCancellationEnabled == echoCancellation) {
            return true
        }
        noiseSuppressionEnabled = noiseSuppression
        echoCancellationEnabled = echoCancellation
        val ok = rebuildLocalAudioTrack()
        Log.i(TAG, "T368 audio processing NS=$noiseSuppression AEC=$echoCancellation AGC=on ok=$ok")
        return ok
    }

    /** Snapshot for in-call toggles UI. */
    fun audioProcessingSnapshot(): Pair<Boolean, Boolean> =
        noiseSuppressionEnabled to echoCancellationEnabled

    /**
     * "Less data" = lower bitrate ladder and baseline tier. Camera capture stays on.
     */
    fun setLessDataMode(enabled: Boolean): Boolean {
        // Audio-only sessions refuse the change and return false.
        if (!enableVideo) {
            Log.w(TAG, "setLessDataMode: audio-only session")
            return false
        }
        // Setting the current mode again just reapplies the profile, for example after a network
        // change.
        if (lessData == enabled) {
            applyAdaptiveVideoProfile(force = true)
            return true
        }
        lessData = enabled
        // Switching modes restarts adaptation from the new baseline tier with both streaks
        // cleared, so old samples don't carry into the new mode.
        adaptiveTier = AdaptiveVideoBitrate.baselineTier(enabled)
        adaptWeakStreak = 0
        adaptGoodStreak = 0
        applyAdaptiveVideoProfile(force = true)
        Log.i(TAG, "T340 lessData=$enabled tier=$adaptiveTier cameraKeptOn")
        return true
    }

    val isLessDataMode: Boolean get() = lessData

    /** Orientation hook; only logs. */
    fun onDisplayOrientationChanged(landscape: Boolean) {
        Log.i(TAG, "T348 display landscape=$landscape (soft; OEM capturer may ignore)")
    }

    /** Captions hook; only logs. */
    fun onCaptionsToggled(enabled: Boolean) {
        Log.i(TAG, "T355 captions=$enabled (soft OEM STT; not cloud parity)")
    }

    /** Recording hook; only logs. */
    fun onCallRecordingToggled(enabled: Boolean) {
        Log.i(TAG, "T361 recording=$enabled (local mic best-effort; not WA cloud)")
    }

    /** Audio route hook; only logs. */
    fun onAudioRouteChanged(route: String) {
        Log.i(TAG, "T375 audioRoute=$route (soft; OEM may override)")
    }

    /**
     * Rebuilds the local audio track after an audio route change, then restores the mic state.
     */
    fun rebindAudioAfterRouteChange(micShouldBeOn: Boolean) {
        if (disposed) return
        Log.i(TAG, "rebindAudioAfterRouteChange mic=$micShouldBeOn")
        // The old track is disabled first, so rebuildLocalAudioTrack copies enabled=false into the
        // new one. setMicEnabled then sets the final state, which stays off while on hold.
        runCatching { localAudioTrack?.setEnabled(false) }
        val rebuilt = rebuildLocalAudioTrack()
        Log.i(TAG, "rebindAudioAfterRouteChange rebuilt=$rebuilt")
        setMicEnabled(micShouldBeOn)
    }

    fun setCameraEnabled(enabled: Boolean) {
        // Ignored during screen share so the screen track isn't paused; stopScreenShareInternal
        // restores the camera state itself.
        if (sharingScreen) return
        if (!enabled && torchEnabled) applyTorch(false)
        // Enabling or disabling the track happens even on audio-only calls. Starting and stopping
        // capture only happens when video is on.
        localVideoTrack?.setEnabled(enabled)
        if (!enableVideo) return
        runCatching {
            if (enabled) {
                // Capture restarts at the current camera profile's size and fps, not necessarily
                // the size used before it stopped.
                capturer?.startCapture(captureWidth(), captureHeight(), captureFps())
            } else {
                capturer?.stopCapture()
            }
        }
    }

    /** Starts the camera on an audio-only call, then creates and sends a new offer. */
    fun upgradeToVideo(): Boolean {
        if (disposed) return false
        val pc = peerConnection ?: return false
        if (sharingScreen) return false
        // If the camera pipeline already exists, this only turns capture back on and sends no new
        // offer.
        if (enableVideo && localVideoTrack != null && capturer != null) {
            setCameraEnabled(true)
            return true
        }
        return runCatching {
            // The upgrade starts from the normal, non-less-data ladder.
            enableVideo = true
            lessData = false
            adaptiveTier = AdaptiveVideoBitrate.baselineTier(false)
            val enumerator = Camera2Enumerator(appContext)
            val deviceName = pickCameraDevice(enumerator) ?: error("No camera available")
            usingFrontCamera = enumerator.isFrontFacing(deviceName)
            capturer = enumerator.createCapturer(deviceName, null)
            surfaceHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
            videoSource = factory.createVideoSource(false)
            capturer?.initialize(surfaceHelper, appContext, videoSource?.capturerObserver)
            rememberCamera1080(enumerator, deviceName)
            videoAdaptStartedAtMs = System.currentTimeMillis()
            capturer?.startCapture(captureWidth(), captureHeight(), captureFps())
            localVideoTrack = factory.createVideoTrack("hst_video", videoSource).apply {
                setEnabled(true)
            }
            // On audio-only calls addLocalTracks created a recv-only video transceiver;
            // attachVideoSender reuses its sender and switches it to send-receive.
            attachVideoSender(pc, localVideoTrack!!)
            localRenderer?.let { localVideoTrack?.addSink(it) }
            localRenderer?.setMirror(usingFrontCamera)
            applyAdaptiveVideoProfile(force = true)
            offerSent = false
            // force bypasses offerSent so the direction change reaches the peer even if an offer
            // was sent earlier.
            createOffer(force = true)
            true
        }.onFailure { e ->
            Log.e(TAG, "upgradeToVideo failed: ${e.message}", e)
            listener.onError(e.message ?: "Could not turn camera on")
        }.getOrDefault(false).also { ok -> Log.i(TAG, "upgradeToVideo ok=$ok") }
    }

    fun flipCamera() {
        if (!enableVideo || sharingScreen) return
        val active = capturer ?: return
        // The torch is switched off before switching, since the capturer it belongs to is about to
        // change camera.
        if (torchEnabled) applyTorch(false)
        // switchCamera completes asynchronously. Mirroring and the front-camera flag are updated
        // only in the success callback.
        active.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                usingFrontCamera = isFrontCamera
                localRenderer?.setMirror(isFrontCamera)
                // The front camera has no torch, so the flag is cleared after switching to it.
                if (isFrontCamera) torchEnabled = false
                Log.i(TAG, "Camera flipped front=$isFrontCamera")
            }

            override fun onCameraSwitchError(errorDescription: String?) {
                Log.w(TAG, "Camera switch failed: $errorDescription")
                listener.onError(errorDescription ?: "Could not flip camera")
            }
        })
    }

    fun setTorch(enabled: Boolean): Boolean {
        if (!enableVideo || sharingScreen) return false
        // A torch request on the front camera is rejected, and the listener gets a user-facing
        // message.
        if (enabled && usingFrontCamera) {
            listener.onError("Flip to the rear camera to use the torch")
            return false
        }
        return applyTorch(enabled)
    }

    /**
     * Calls a one-argument setTorch on the concrete capturer class through reflection, accepting
     * primitive or boxed Boolean. torchEnabled changes only when the call went through.
     */
    private fun applyTorch(enabled: Boolean): Boolean {
        val active = capturer ?: return false
        val ok = runCatching {
            val setTorch = active.javaClass.methods.firstOrNull {
                it.name == "setTorch" && it.parameterTypes.size == 1 &&
                    (it.parameterTypes[0] == java.lang.Boolean.TYPE ||
                        it.parameterTypes[0] == java.lang.Boolean::class.java)
            }
            if (setTorch != null) {
                setTorch.invoke(active, enabled)
                true
            } else {
                Log.w(TAG, "Capturer has no setTorch — OEM/WebRTC build limitation")
                false
            }
        }.onFailure { Log.w(TAG, "setTorch failed: ${it.message}") }.getOrDefault(false)
        if (ok) {
            torchEnabled = enabled
            Log.i(TAG, "Torch → $enabled")
        }
        return ok
    }

    /**
     * Looser check than applyTorch: any one-argument setTorch counts, whatever its parameter type.
     */
    private fun capturerSupportsTorch(): Boolean =
        capturer?.javaClass?.methods?.any {
            it.name == "setTorch" && it.parameterTypes.size == 1
        } == true

    /** Swaps outbound video to a MediaProjection screen track. */
    fun startScreenShare(permissionData: Intent) {
        if (sharingScreen) return
        val pc = peerConnection ?: run {
            listener.onError("Call media isn’t ready yet — wait until Connected, then try Share screen.")
            return
        }
        // The camera counts as on before sharing only if video is enabled, a capturer exists and
        // the local track is enabled (or there is no track).
        cameraWasEnabledBeforeShare = (localVideoTrack?.enabled() ?: true) && enableVideo && capturer != null
        micWasEnabledBeforeShare = localAudioTrack?.enabled() ?: true
        // Camera capture stops, but the capturer object is kept until restoreCameraTrack replaces
        // it.
        runCatching { capturer?.stopCapture() }

        val dm = displayMetrics()
        // Each display dimension is clamped to 480..1280. For example, a 1080×2400 display gives a
        // 1080×1280 capture.
        val targetW = dm.widthPixels.coerceIn(480, 1280)
        val targetH = dm.heightPixels.coerceIn(480, 1280)
        val fps = if (lessData) 10 else 15

        val result = runCatching {
            // When the system ends the projection, this runs the normal stop path with a
            // notification. The sharingScreen check stops it from running again after a stop the
            // app started itself.
            val callback = object : MediaProjection.Callback() {
                override fun onStop() {
                    if (sharingScreen) {
                        Log.i(TAG, "MediaProjection stopped by system")
                        stopScreenShareInternal(notify = true)
                    }
                }
            }
            val capture = ScreenCapturerAndroid(permissionData, callback)
            val helper = SurfaceTextureHelper.create("ScreenCaptureThread", eglBase.eglBaseContext)
            // true marks the source as screencast content for the encoder.
            val source = factory.createVideoSource(true)
            // If the screen capturer cannot start, everything created so far is disposed and the
            // camera restarts if it was on; the rethrow hands the error to the outer failure
            // handler.
            runCatching {
                capture.initialize(helper, appContext, source.capturerObserver)
                capture.startCapture(targetW, targetH, fps)
            }.onFailure { e ->
                runCatching { capture.stopCapture() }
                runCatching { capture.dispose() }
                runCatching { helper.dispose() }
                runCatching { source.dispose() }
                if (cameraWasEnabledBeforeShare) {
                    runCatching { capturer?.startCapture(captureWidth(), captureHeight(), captureFps()) }
                }
                throw e
            }

            val screenTrack = factory.createVideoTrack("hst_screen", source).apply { setEnabled(true) }
            val previous = localVideoTrack
            localRenderer?.let { r -> previous?.let { vt -> runCatching { vt.removeSink(r) } } }

            // If a video sender exists, the screen track replaces its track and no renegotiation
            // is needed. Only when there is no video sender at all is one added, which requires a
            // new offer.
            var sender = videoSender
            if (sender == null) {
                sender = pc.senders.firstOrNull { it.track()?.kind() == "video" }
                if (sender == null) {
                    videoSender = pc.addTrack(screenTrack, listOf("hst_stream"))
                    offerSent = false
                    createOffer()
                }
            }
            if (sender != null) {
                videoSender = sender
                sender.setTrack(screenTrack, false)
            }

            // The previous camera track, its source and its capture helper are disposed. The
            // identity checks skip anything that is actually the new screen objects.
            previous?.let { if (it !== screenTrack) runCatching { it.dispose() } }
            videoSource?.let { if (it !== source) runCatching { it.dispose() } }
            surfaceHelper?.let { runCatching { it.dispose() } }
            surfaceHelper = null

            screenCapturer = capture
            screenSurfaceHelper = helper
            videoSource = source
            localVideoTrack = screenTrack
            sharingScreen = true
            torchEnabled = false
            localRenderer?.let { screenTrack.addSink(it) }
            localRenderer?.setMirror(false)
            Log.i(TAG, "Screen share started ${targetW}x${targetH}@$fps")
            // Clearing the last applied tier makes the next stats pass count the path as changed,
            // and force reapplies screen-share caps right away.
            lastAppliedAdaptTier = null
            applyAdaptiveVideoProfile(force = true)
            listener.onScreenShareChanged(true)
        }
        // Failures are reported to the listener and then rethrown, so callers of startScreenShare
        // must catch them as well.
        result.onFailure { e ->
            Log.w(TAG, "Screen share start failed: ${e.message}", e)
            runCatching { screenCapturer?.stopCapture() }
            runCatching { screenCapturer?.dispose() }
            screenCapturer = null
            sharingScreen = false
            listener.onError(e.message ?: "Couldn’t start screen share on this device.")
            throw e
        }
    }

    fun stopScreenShare() = stopScreenShareInternal(notify = true)

    /**
     * Clears the flag first, so the MediaProjection onStop callback triggered by stopping the
     * capturer exits without running this path again.
     */
    private fun stopScreenShareInternal(notify: Boolean) {
        if (!sharingScreen) return
        sharingScreen = false
        runCatching { screenCapturer?.stopCapture() }
        runCatching { screenCapturer?.dispose() }
        screenCapturer = null
        runCatching { screenSurfaceHelper?.dispose() }
        screenSurfaceHelper = null

        val screenTrack = localVideoTrack
        localRenderer?.let { r -> screenTrack?.let { vt -> runCatching { vt.removeSink(r) } } }

        // Video calls rebuild a fresh camera pipeline and then apply the camera state saved at
        // share start.
        if (enableVideo) {
            restoreCameraTrack()
            setCameraEnabled(cameraWasEnabledBeforeShare)
            localRenderer?.setMirror(usingFrontCamera)
        } else {
            // Audio-only call: no camera to restore, so drop the video track.
            videoSender?.setTrack(null, false)
            screenTrack?.runCatching { dispose() }
            videoSource?.runCatching { dispose() }
            videoSource = null
            localVideoTrack = null
            offerSent = false
            createOffer()
        }
        // The mic is restored to its state at share start, through the hold rule in setMicEnabled.
        setMicEnabled(micWasEnabledBeforeShare)
        if (notify) listener.onScreenShareChanged(false)
        Log.i(TAG, "Screen share stopped; camera/audio restored")
    }

    /**
     * Device choice. With preferFrontCamera the first front camera is used, else the first device.
     * Otherwise it tries the first rear camera, then a front one, then any. For example, names [0
     * rear, 1 front] give 1 with the preference and 0 without. Null only when no device exists.
     */
    private fun pickCameraDevice(enumerator: Camera2Enumerator): String? {
        val names = enumerator.deviceNames.toList()
        return if (preferFrontCamera) {
            names.firstOrNull { enumerator.isFrontFacing(it) } ?: names.firstOrNull()
        } else {
            names.firstOrNull { !enumerator.isFrontFacing(it) }
                ?: names.firstOrNull { enumerator.isFrontFacing(it) }
                ?: names.firstOrNull()
        }
    }

    /**
     * Builds a new capturer, helper, source and track, and replaces the outbound track on the
     * existing sender without renegotiation. The previous local track (the screen track) and its
     * source are disposed. Capture always starts here; the caller's setCameraEnabled afterwards
     * stops it again if the camera was off.
     */
    private fun restoreCameraTrack() {
        if (disposed) return
        val pc = peerConnection ?: return
        runCatching {
            val enumerator = Camera2Enumerator(appContext)
            val deviceName = pickCameraDevice(enumerator)
                ?: error("No camera available")
            usingFrontCamera = enumerator.isFrontFacing(deviceName)
            runCatching { capturer?.stopCapture() }
            runCatching { capturer?.dispose() }
            capturer = enumerator.createCapturer(deviceName, null)
            surfaceHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
            val source = factory.createVideoSource(false)
            capturer?.initialize(surfaceHelper, appContext, source.capturerObserver)
            rememberCamera1080(enumerator, deviceName)
            videoAdaptStartedAtMs = System.currentTimeMillis()
            capturer?.startCapture(captureWidth(), captureHeight(), captureFps())
            val camTrack = factory.createVideoTrack("hst_video", source).apply { setEnabled(true) }
            val previous = localVideoTrack
            // With no video sender found, the new track is kept locally and shown in the preview
            // but not sent.
            val sender = videoSender ?: pc.senders.firstOrNull { it.track()?.kind() == "video" }
            if (sender != null) {
                videoSender = sender
                sender.setTrack(camTrack, false)
            }
            previous?.let { runCatching { it.dispose() } }
            videoSource?.let { runCatching { it.dispose() } }
            videoSource = source
            localVideoTrack = camTrack
            localRenderer?.let { camTrack.addSink(it) }
            lastAppliedAdaptTier = null
            applyAdaptiveVideoProfile(force = true)
        }.onFailure { e ->
            Log.e(TAG, "restoreCameraTrack failed: ${e.message}", e)
            listener.onError(e.message ?: "Camera restore failed")
        }
    }

    /**
     * Marks ICE for restart. Only the offerer sends a new offer; the answerer waits for the peer's
     * offer, whose answer then carries the restart.
     */
    fun restartIce(asOfferer: Boolean = true) {
        runCatching {
            Log.i(TAG, "ICE restart asOfferer=$asOfferer")
            peerConnection?.restartIce()
            if (asOfferer) {
                offerSent = false
                createOffer()
            }
        }.onFailure { listener.onError(it.message ?: "ICE restart failed") }
    }

    /**
     * Reset the guards so the next createOffer or createAnswer call goes ahead, for example for
     * renegotiation driven by signaling.
     */
    fun clearOfferSent() { offerSent = false }
    fun clearAnswerSent() { answerSent = false }
    /**
     * Builds an offer that also asks to receive audio and video, sanitizes it to CRLF, sets it as
     * the local description and only then sends it out. offerSent becomes true only on that final
     * success, so two calls made before the first one completes both go ahead.
     */
    fun createOffer(force: Boolean = false) {
        if (offerSent && !force) return
        val pc = peerConnection ?: return
        if (disposed) return
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        }
        Log.i(TAG, "createOffer force=$force offerSent=$offerSent")
        pc.createOffer(object : SdpAdapter("createOffer") {
            override fun onCreateSuccess(desc: SessionDescription?) {
                if (disposed) return
                if (desc == null) {
                    offerSent = false
                    listener.onError("createOffer produced NULL SessionDescription")
                    return
                }
                // The sanitized text is both what gets set locally and what is sent, so both ends
                // see the same SDP.
                val withCrlf = SessionDescription(
                    desc.type,
                    sanitizeSdp(desc.description ?: ""),
                )
                // A non-blank result that doesn't begin with v=0 counts as empty; offerSent is
                // cleared so a retry is possible.
                if (withCrlf.description.isNullOrBlank() || !withCrlf.description.startsWith("v=0")) {
                    offerSent = false
                    if (!disposed) listener.onError("createOffer produced empty SDP")
                    return
                }
                pc.setLocalDescription(object : SdpAdapter("setLocalOffer") {
                    override fun onSetSuccess() {
                        if (disposed) return
                        offerSent = true
                        listener.onLocalOffer(withCrlf.description)
                    }
                    override fun onSetFailure(error: String?) {
                        super.onSetFailure(error)
                        offerSent = false
                        if (!disposed) listener.onError("setLocalDescription(offer) failed: ${error ?: "unknown"}")
                    }
                }, withCrlf)
            }
            override fun onCreateFailure(error: String?) {
                super.onCreateFailure(error)
                offerSent = false
                if (!disposed) listener.onError("createOffer failed: ${error ?: "unknown"}")
            }
        }, constraints)
    }

    /** Applies remote SDP on the main thread. */
    fun handleRemoteOffer(sdp: String) {
        // Sanitizing runs on the calling thread. Input that has no v=0 at its start afterwards is
        // rejected before the main-thread hop.
        val cleaned = sanitizeSdp(sdp)
        if (!cleaned.startsWith("v=0")) {
            Log.e(TAG, "handleRemoteOffer sanitize miss len=${sdp.length}")
            listener.onRemoteDescriptionFailed("offer", "remote SDP missing v=0 after sanitize (len=${sdp.length})")
            return
        }
        // Runs inline on the main thread and posts otherwise, so all remote descriptions are
        // applied on the main looper in arrival order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyRemoteSdp(SessionDescription.Type.OFFER, cleaned, attempt = 0)
        } else {
            mainHandler.post { applyRemoteSdp(SessionDescription.Type.OFFER, cleaned, attempt = 0) }
        }
    }

    fun handleRemoteAnswer(sdp: String) {
        val cleaned = sanitizeSdp(sdp)
        if (!cleaned.startsWith("v=0")) {
            Log.e(TAG, "handleRemoteAnswer sanitize miss len=${sdp.length}")
            listener.onRemoteDescriptionFailed("answer", "remote SDP missing v=0 after sanitize (len=${sdp.length})")
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyRemoteSdp(SessionDescription.Type.ANSWER, cleaned, attempt = 0)
        } else {
            mainHandler.post { applyRemoteSdp(SessionDescription.Type.ANSWER, cleaned, attempt = 0) }
        }
    }

    /**
     * Single entry for remote SDP: v=0 guard and duplicate answer skip.
     */
    internal fun applyRemoteSdp(type: SessionDescription.Type, sdp: String, attempt: Int) {
        val pc = peerConnection ?: return
        if (disposed) return
        val emitType = if (type == SessionDescription.Type.OFFER) "offer" else "answer"
        if (!sdp.startsWith("v=0")) {
            val msg = "remote SDP missing v=0 (len=${sdp.length})"
            Log.e(TAG, msg)
            listener.onRemoteDescriptionFailed(emitType, msg)
            return
        }
        val desc = SessionDescription(type, sdp)
        if (desc.description.isNullOrBlank()) {
            val msg = "SessionDescription.description blank after wrap len=${sdp.length}"
            Log.e(TAG, msg)
            listener.onRemoteDescriptionFailed(emitType, msg)
            return
        }
        val label = if (type == SessionDescription.Type.OFFER) "setRemoteOffer" else "setRemoteAnswer"
        val emit = emitType
        // Duplicate-answer guard. STABLE means no local offer is waiting for an answer, and a
        // remote description with any state other than HAVE_LOCAL_OFFER means an answer was
        // already taken. For example, a second copy of an answer after the first put the
        // connection in STABLE is skipped but still reported as applied.
        if (type == SessionDescription.Type.ANSWER) {
            val signaling = pc.signalingState()
            val hasRemote = pc.remoteDescription != null &&
                signaling != PeerConnection.SignalingState.HAVE_LOCAL_OFFER
            if (signaling == PeerConnection.SignalingState.STABLE || hasRemote) {
                Log.i(TAG, "skip duplicate remote answer signaling=$signaling")
                listener.onRemoteDescriptionApplied(emit)
                return
            }
        }
        // CR and LF characters are counted only for the log line, to help spot SDP whose line
        // breaks were damaged.
        val nl = sdp.count { it == '\n' || it == '\r' }
        Log.i(TAG, "$label attempt=$attempt len=${sdp.length} newlines=$nl")
        pc.setRemoteDescription(
            object : SdpAdapter(label) {
                override fun onSetSuccess() {
                    if (disposed) return
                    listener.onRemoteDescriptionApplied(emit)
                    // Candidates queued before the remote description are added only after it
                    // succeeds. An offer then leads straight to createAnswer.
                    flushPendingRemoteIce()
                    if (type == SessionDescription.Type.OFFER) createAnswer()
                }
                override fun onSetFailure(error: String?) {
                    super.onSetFailure(error)
                    if (!disposed) {
                        listener.onRemoteDescriptionFailed(
                            emit,
                            "$label failed attempt=$attempt len=${sdp.length}: ${error ?: "unknown"}",
                        )
                    }
                }
            },
            desc,
        )
    }

    /**
     * Candidates that arrive before the peer connection has a remote description are queued rather
     * than added.
     */
    fun handleRemoteIce(candidate: String, sdpMid: String?, sdpMLineIndex: Int) {
        val ice = IceCandidate(sdpMid, sdpMLineIndex, candidate)
        val pc = peerConnection
        if (pc == null || pc.remoteDescription == null) {
            pendingRemoteIce.add(ice)
            Log.i(TAG, "queued remote ICE until remote SDP size=${pendingRemoteIce.size}")
            return
        }
        pc.addIceCandidate(ice)
    }

    internal fun flushPendingRemoteIce() {
        val pc = peerConnection ?: return
        if (pc.remoteDescription == null) return
        // The queue is copied and cleared before adding, so failed candidates are logged and
        // dropped, not re-queued.
        val batch = pendingRemoteIce.toList()
        pendingRemoteIce.clear()
        batch.forEach { ice ->
            runCatching { pc.addIceCandidate(ice) }
                .onFailure { Log.w(TAG, "flush ICE failed: ${it.message}") }
        }
        if (batch.isNotEmpty()) {
            Log.i(TAG, "flushed queued remote ICE count=${batch.size}")
        }
    }

    /**
     * Tears down in dependency order. The share is stopped silently, capturers stopped before
     * their helpers, tracks disposed before sources, and the peer connection closed before the
     * factory. The audio module is released after the factory, and the EGL context last because
     * renderers and helpers use it. A second call is ignored.
     */
    fun dispose() {
        if (disposed) {
            Log.w(TAG, "dispose() ignored — already disposed")
            return
        }
        disposed = true
        pendingRemoteIce.clear()
        // notify=false, so no onScreenShareChanged callback reaches a listener that is tearing
        // down. With video enabled this path still builds a camera pipeline, which the steps below
        // then dispose.
        if (sharingScreen) stopScreenShareInternal(notify = false)
        onHold = false
        remoteAudioTracks.clear()
        remoteVideoTrack?.let { t -> runCatching { t.removeSink(remoteFrameProbe) } }
        remoteVideoTrack = null
        remoteFrameProbeAttached = false
        remoteFirstFrameLogged.set(false)
        runCatching { capturer?.stopCapture() }
        runCatching { capturer?.dispose() }
        runCatching { screenCapturer?.stopCapture() }
        runCatching { screenCapturer?.dispose() }
        runCatching { surfaceHelper?.dispose() }
        runCatching { screenSurfaceHelper?.dispose() }
        runCatching { localVideoTrack?.dispose() }
        runCatching { videoSource?.dispose() }
        runCatching { localAudioTrack?.dispose() }
        runCatching { audioSource?.dispose() }
        runCatching { peerConnection?.close() }
        runCatching { peerConnection?.dispose() }
        runCatching {
            if (renderersInitialized) {
                localRenderer?.release()
                remoteRenderer?.release()
            }
        }
        localRenderer = null
        remoteRenderer = null
        renderersInitialized = false
        runCatching { factory.dispose() }
        runCatching { audioDeviceModule?.release() }
        audioDeviceModule = null
        runCatching { eglBase.release() }
        peerConnection = null
        Log.i(TAG, "WebRtcSession disposed")
    }

    /**
     * Builds the mandatory audio constraints. Echo cancellation and noise suppression follow the
     * stored flags, while gain control, the high-pass filter and typing detection are always on
     * and audio mirroring always off.
     */
    private fun audioProcessingConstraints(): MediaConstraints {
        // Software audio processing constraints; AGC is always requested.
        return MediaConstraints().apply {
            fun put(key: String, enabled: Boolean) {
                mandatory.add(MediaConstraints.KeyValuePair(key, if (enabled) "true" else "false"))
            }
            put("googEchoCancellation", echoCancellationEnabled)
            put("googEchoCancellation2", echoCancellationEnabled)
            put("googAutoGainControl", true)
            put("googAutoGainControl2", true)
            put("googExperimentalAutoGainControl", true)
            put("googNoiseSuppression", noiseSuppressionEnabled)
            put("googNoiseSuppression2", noiseSuppressionEnabled)
            put("googHighpassFilter", true)
            put("googTypingNoiseDetection", true)
            put("googAudioMirroring", false)
            put("googExperimentalNoiseSuppression", noiseSuppressionEnabled)
        }
    }

    /**
     * Builds the new source and track first and swaps them onto the audio sender. The old pair is
     * disposed only on success. On failure any partly created objects are disposed and the old
     * pair is restored, so the mic keeps working. The old track's enabled state carries over.
     */
    private fun rebuildLocalAudioTrack(): Boolean {
        val pc = peerConnection ?: return false
        val wasEnabled = localAudioTrack?.enabled() ?: true
        val previousTrack = localAudioTrack
        val previousSource = audioSource
        val result = runCatching {
            audioSource = factory.createAudioSource(audioProcessingConstraints()).also {
                localAudioTrack = factory.createAudioTrack("hst_audio", it)
            }
            localAudioTrack?.setEnabled(wasEnabled)
            // Uses the remembered sender, or finds an audio one. addTrack is the fallback only
            // when the connection has no audio sender at all.
            val sender = audioSender ?: pc.senders.firstOrNull { it.track()?.kind() == "audio" }
            if (sender != null) {
                sender.setTrack(localAudioTrack, false)
                audioSender = sender
            } else {
                audioSender = pc.addTrack(localAudioTrack!!, listOf("hst_stream"))
            }
            true
        }
        result.onFailure {
            Log.w(TAG, "rebuildLocalAudioTrack failed: ${it.message}")
            if (localAudioTrack !== previousTrack) localAudioTrack?.runCatching { dispose() }
            if (audioSource !== previousSource) audioSource?.runCatching { dispose() }
            localAudioTrack = previousTrack
            audioSource = previousSource
        }
        if (result.isSuccess) {
            previousTrack?.runCatching { dispose() }
            previousSource?.runCatching { dispose() }
        }
        return result.isSuccess
    }

    /**
     * Answers the current remote offer. It is called only after a remote offer has been applied.
     */
    internal fun createAnswer() {
        val pc = peerConnection ?: return
        if (disposed) return
        // Never send a second answer.
        if (answerSent) return
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        }
        pc.createAnswer(object : SdpAdapter("createAnswer") {
            override fun onCreateSuccess(desc: SessionDescription?) {
                if (disposed) return
                if (desc == null) {
                    answerSent = false
                    listener.onError("createAnswer produced NULL SessionDescription")
                    return
                }
                val withCrlf = SessionDescription(
                    desc.type,
                    sanitizeSdp(desc.description ?: ""),
                )
                // A bad answer clears answerSent so a later remote offer can be answered.
                if (withCrlf.description.isNullOrBlank() || !withCrlf.description.startsWith("v=0")) {
                    answerSent = false
                    if (!disposed) listener.onError("createAnswer produced empty SDP")
                    return
                }
                pc.setLocalDescription(object : SdpAdapter("setLocalAnswer") {
                    override fun onSetSuccess() {
                        if (disposed) return
                        answerSent = true
                        listener.onLocalAnswer(withCrlf.description)
                    }
                    override fun onSetFailure(error: String?) {
                        super.onSetFailure(error)
                        answerSent = false
                        if (!disposed) listener.onError("setLocalDescription(answer) failed: ${error ?: "unknown"}")
                    }
                }, withCrlf)
            }
            override fun onCreateFailure(error: String?) {
                super.onCreateFailure(error)
                answerSent = false
                if (!disposed) listener.onError("createAnswer failed: ${error ?: "unknown"}")
            }
        }, constraints)
    }

    /**
     * Audio is always added first, under the stream id shared with video. An audio-only call adds
     * a recv-only video transceiver, so remote video can still be received and upgradeToVideo can
     * reuse its sender. If the camera fails to start, the partly built capture objects are
     * disposed and the call falls back to the same recv-only setup.
     */
    private fun addLocalTracks() {
        val pc = peerConnection ?: return
        audioSource = factory.createAudioSource(audioProcessingConstraints())
        localAudioTrack = factory.createAudioTrack("hst_audio", audioSource).apply { setEnabled(true) }
        audioSender = pc.addTrack(localAudioTrack, listOf("hst_stream"))
        if (!enableVideo) {
            // Audio-only: still receive remote video.
            runCatching {
                pc.addTransceiver(
                    MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                    RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY),
                )
            }.onFailure { Log.w(TAG, "recv-only video transceiver: ${it.message}") }
            return
        }
        runCatching {
            val enumerator = Camera2Enumerator(appContext)
            val deviceName = pickCameraDevice(enumerator)
                ?: error("No camera available")
            usingFrontCamera = enumerator.isFrontFacing(deviceName)
            capturer = enumerator.createCapturer(deviceName, null)
            surfaceHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
            videoSource = factory.createVideoSource(false)
            capturer?.initialize(surfaceHelper, appContext, videoSource?.capturerObserver)
            rememberCamera1080(enumerator, deviceName)
            videoAdaptStartedAtMs = System.currentTimeMillis()
            // Capture starts at the camera profile for the starting tier, before the encodings are
            // tuned.
            capturer?.startCapture(captureWidth(), captureHeight(), captureFps())
            localVideoTrack = factory.createVideoTrack("hst_video", videoSource).apply { setEnabled(true) }
            attachVideoSender(pc, localVideoTrack!!)
            applyAdaptiveVideoProfile(force = true)
        }.onFailure { e ->
            Log.e(TAG, "Camera start failed (audio continues): ${e.message}", e)
            // Only camera objects are cleaned up here; audio added above stays active, so the call
            // continues without local video.
            runCatching { capturer?.dispose() }
            capturer = null
            runCatching { surfaceHelper?.dispose() }
            surfaceHelper = null
            runCatching { videoSource?.dispose() }
            videoSource = null
            runCatching {
                pc.addTransceiver(
                    MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                    RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY),
                )
                Log.i(TAG, "CALL85 cam-fail → recv-only video transceiver (audio continues)")
            }.onFailure { Log.w(TAG, "recv-only after camera fail: ${it.message}") }
            listener.onError(e.message ?: "Camera failed — audio-only call may continue")
        }
    }

    /**
     * Camera size and fps always come from the non-screen profile, read fresh on each call, so
     * they follow the current tier, Wi‑Fi, plan and relay state.
     */
    private fun captureWidth(): Int = currentVideoProfile(false).width
    private fun captureHeight(): Int = currentVideoProfile(false).height

    private fun captureFps(): Int = currentVideoProfile(false).fps

    /**
     * Single source of encode and capture settings: tier, less-data mode, share mode, Wi‑Fi, plan
     * entitlement, relay path and 1080p camera support all feed AdaptiveVideoBitrate.profile.
     */
    private fun currentVideoProfile(
        screenShare: Boolean,
        onWifi: Boolean = AdaptiveVideoBitrate.isUnmeteredWifi(appContext),
    ): AdaptiveVideoProfile =
        AdaptiveVideoBitrate.profile(
            tier = adaptiveTier,
            lessData = lessData,
            screenShare = screenShare,
            onWifi = onWifi,
            allowFullHdPlan = planEntitlements.allowsFullHdCall(),
            turnRelay = usingTurnRelay,
            cameraCan1080 = cameraCan1080,
        )

    /** Records whether the device offers a 1080p capture format (either orientation). */
    private fun rememberCamera1080(enumerator: Camera2Enumerator, device: String) {
        // Either orientation counts. For example, 1920×1080 or 1080×1920 sets it, while 1280×720
        // does not. Any failure reading the formats counts as false.
        cameraCan1080 = runCatching {
            enumerator.getSupportedFormats(device)?.any { f ->
                (f.width >= 1920 && f.height >= 1080) || (f.width >= 1080 && f.height >= 1920)
            } ?: false
        }.getOrDefault(false)
        if (!cameraCan1080 && planEntitlements.allowsFullHdCall()) {
            Log.i(TAG, "camera max <1080 — Full HD skipped (not 4K; honesty 720p)")
        }
    }

    /**
     * Reuses an existing video sender, or the sender of a video transceiver such as the recv-only
     * one. In that case the track is set, the direction becomes send-receive and caps are
     * reapplied, without simulcast encodings. Only when no video sender exists is a new
     * transceiver created with the simulcast encodings, falling back to plain addTrack if that
     * throws.
     */
    private fun attachVideoSender(pc: PeerConnection, track: VideoTrack) {
        val encodings = buildSimulcastEncodings()
        val sender = videoSender ?: pc.senders.firstOrNull { it.track()?.kind() == "video" }
            ?: pc.transceivers
                .firstOrNull { it.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO }
                ?.sender
        if (sender != null) {
            sender.setTrack(track, false)
            videoSender = sender
            pc.transceivers.firstOrNull { it.sender == sender }
                ?.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV)
            applyAdaptiveVideoProfile(force = true)
            return
        }
        val added = runCatching {
            pc.addTransceiver(
                track,
                RtpTransceiver.RtpTransceiverInit(
                    RtpTransceiver.RtpTransceiverDirection.SEND_RECV,
                    listOf("hst_stream"),
                    encodings,
                ),
            ).sender
        }.onFailure { e ->
            Log.w(TAG, "simulcast transceiver failed, addTrack: ${e.message}")
        }.getOrNull()
        videoSender = added ?: pc.addTrack(track, listOf("hst_stream"))
    }

    /**
     * One active encoding per ladder layer, carrying its rid, downscale factor, bitrate cap and
     * fps. These are fixed when the transceiver is created; later tier changes only edit them
     * through applyVideoEncodingCaps.
     */
    private fun buildSimulcastEncodings(): List<RtpParameters.Encoding> =
        AdaptiveVideoBitrate.simulcastLayers(currentVideoProfile(false), lessData).map { layer ->
            RtpParameters.Encoding(layer.rid, true, layer.scale).apply {
                maxBitrateBps = layer.maxBitrateBps
                maxFramerate = layer.fps
            }
        }

    /**
     * Real metrics cover the full physical display, including system bars, so screen capture sizes
     * match the whole screen.
     */
    private fun displayMetrics(): DisplayMetrics {
        val dm = DisplayMetrics()
        (appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.getRealMetrics(dm)
        return dm
    }

    /**
     * Base SDP observer that logs failures with its tag. Subclasses that override a failure
     * callback call super so the log line is kept.
     */
    internal open class SdpAdapter(private val tag: String) : SdpObserver {
        override fun onCreateSuccess(desc: SessionDescription?) {}
        override fun onSetSuccess() {}
        override fun onCreateFailure(error: String?) { Log.w(TAG, "$tag create fail: $error") }
        override fun onSetFailure(error: String?) { Log.w(TAG, "$tag set fail: $error") }
    }

    companion object {
        private const val TAG = "WebRtcSession"

        /**
         * PeerConnectionFactory.initialize must run only once per process;
         * later calls return immediately.
         */
        @Volatile
        private var factoryInitialized = false

        /**
         * Lock for the double-checked initialization below; the volatile flag lets the fast path
         * skip locking once initialization has succeeded.
         */
        private val initLock = Any()

        fun ensurePeerConnectionFactoryInitialized(context: Context) {
            if (factoryInitialized) return
            synchronized(initLock) {
                // Rechecked under the lock so two sessions created at the same time initialize
                // only once.
                if (factoryInitialized) return
                Log.i(
                    TAG,
                    "CALLFIX C-T11: initializing PeerConnectionFactory (stream-webrtc-android + LiveKit share native WebRTC; packaging uses pickFirst for libjingle_peerconnection_so / libc++_shared)",
                )
                runCatching {
                    PeerConnectionFactory.initialize(
                        PeerConnectionFactory.InitializationOptions.builder(context.applicationContext)
                            .setEnableInternalTracer(false)
                            .createInitializationOptions(),
                    )
                    // The flag is set only on success. A failure rethrows, so the session
                    // constructor fails and the next construction tries again.
                    factoryInitialized = true
                    Log.i(TAG, "PeerConnectionFactory initialized OK")
                }.onFailure { e ->
                    Log.e(TAG, "PeerConnectionFactory.initialize failed (dual-lib/OEM?): ${e.message}", e)
                    throw e
                }
            }
        }

        /**
         * Normalizes a wire SDP payload before it reaches native code: strips BOM and
         * zero-width characters, unwraps quotes or a JSON blob, unescapes newlines and
         * rejoins non-empty lines starting at `v=0`.
         */
        fun sanitizeSdp(raw: String, crlf: Boolean = true): String {
            // Example: a quoted payload "v=0\r\no=..." written with literal backslash escapes
            // loses its quotes and invisible characters. The escapes become real line breaks, the
            // lines are trimmed with blank ones dropped, and the result is rejoined with CRLF and
            // a trailing CRLF.
            var s = raw.trim()
                .replace("\uFEFF", "")
                .replace("\u0000", "")
                .replace("\u200B", "")
                .replace("\u200C", "")
                .replace("\u200D", "")
                .trim()
            if (s.length >= 2 &&
                ((s.startsWith("\"") && s.endsWith("\"")) ||
                    (s.startsWith("'") && s.endsWith("'")))
            ) {
                s = s.substring(1, s.length - 1).trim()
            }
            // A JSON wrapper is unwrapped only when the extractor finds a non-blank SDP with v=0;
            // otherwise the blob text goes on as is.
            if (s.startsWith("{") && (s.contains("\"sdp\"") || s.contains("'sdp'"))) {
                extractSdpFromJsonBlob(s)?.takeIf { it.isNotBlank() }?.let { s = it.trim() }
            }
            // Escaped line breaks in the text are turned into real ones before all break styles
            // are normalized to LF.
            s = s.replace("\\r\\n", "\n")
                .replace("\\n", "\n")
                .replace("\\r", "\n")
            s = s.replace("\r\n", "\n").replace('\r', '\n')
            // Anything before the first v=0 is dropped. Text without v=0 passes through unchanged,
            // and the callers' v=0 check then rejects it.
            val idx = s.indexOf("v=0")
            if (idx > 0) s = s.substring(idx)
            val lines = s.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
            val sep = if (crlf) "\r\n" else "\n"
            val out = lines.joinToString(sep)
            // Non-empty output always ends with the separator; empty input gives an empty string.
            return if (out.isNotEmpty() && !out.endsWith(sep)) "$out$sep" else out
        }

        /** Extracts the sdp field from a blob such as `{"type":"offer","sdp":"v=0\n..."}`. */
        private fun extractSdpFromJsonBlob(blob: String): String? {
            return runCatching {
                // Only the double-quoted "sdp" key is searched, so a single-quoted key passes the
                // caller's check but yields null here.
                val key = "\"sdp\""
                var idx = blob.indexOf(key)
                if (idx < 0) return null
                idx += key.length
                // Skips the colon and spaces or tabs after the key. The value must then open with
                // a double quote, otherwise there is no string to read.
                while (idx < blob.length &&
                    (blob[idx] == ':' || blob[idx] == ' ' || blob[idx] == '\t')
                ) {
                    idx++
                }
                if (idx >= blob.length || blob[idx] != '"') return null
                idx++
                val sb = StringBuilder()
                while (idx < blob.length) {
                    val c = blob[idx]
                    when {
                        // JSON escapes are decoded, and unknown escapes keep the escaped
                        // character. For a backslash-u escape the extra 4 plus the shared 2 skip
                        // all six characters; bad hex throws, and runCatching turns that into
                        // null.
                        c == '\\' && idx + 1 < blob.length -> {
                            when (val n = blob[idx + 1]) {
                                'n' -> sb.append('\n')
                                'r' -> sb.append('\r')
                                't' -> sb.append('\t')
                                '"' -> sb.append('"')
                                '\\' -> sb.append('\\')
                                'u' -> if (idx + 5 < blob.length) {
                                    val code = blob.substring(idx + 2, idx + 6).toInt(16)
                                    sb.append(code.toChar())
                                    idx += 4
                                }
                                else -> sb.append(n)
                            }
                            idx += 2
                        }
                        // The first unescaped double quote ends the value; an unterminated string
                        // takes the rest of the blob.
                        c == '"' -> break
                        else -> {
                            sb.append(c)
                            idx++
                        }
                    }
                }
                // Only a value containing v=0 is returned, so a non-SDP field yields null.
                sb.toString().trim().replace("\uFEFF", "").replace("\u0000", "").trim()
                    .takeIf { it.contains("v=0") }
            }.getOrNull()
        }

        /**
         * Parses ICE server maps. STUN entries need no auth; TURN entries without both
         * username and credential are skipped.
         */
        fun parseIceServers(
            maps: List<Map<String, Any?>>,
        ): List<PeerConnection.IceServer> {
            val out = mutableListOf<PeerConnection.IceServer>()
            for (entry in maps) {
                val urls = extractUrls(entry)
                if (urls.isEmpty()) continue
                val isTurn = urls.any { u ->
                    val l = u.lowercase()
                    l.startsWith("turn:") || l.startsWith("turns:")
                }
                // The credential is read from credential, or from password when that is absent.
                // Blank values count as missing.
                val username = entry["username"]?.toString().takeIf { !it.isNullOrBlank() }
                val credRaw = entry["credential"] ?: entry["password"]
                val credential = credRaw?.toString().takeIf { !it.isNullOrBlank() }
                // For example, a TURN entry with only a username is skipped, while a STUN entry
                // without credentials is kept and created without auth.
                if (isTurn && (username.isNullOrBlank() || credential.isNullOrBlank())) {
                    Log.w(TAG, "Skipping TURN without username/credential: $urls")
                    continue
                }
                val builder = PeerConnection.IceServer.builder(urls)
                // Credentials are attached to any server that has both, STUN included.
                if (!username.isNullOrBlank() && !credential.isNullOrBlank()) {
                    builder.setUsername(username).setPassword(credential)
                }
                out.add(builder.createIceServer())
            }
            return out
        }

        private fun extractUrls(entry: Map<String, Any?>): List<String> {
            // urls takes precedence over url. Strings, lists, Gson arrays or primitives and arrays
            // are all accepted; blank entries are dropped, and any other type yields no URLs,
            // which makes parseIceServers skip the entry.
            val raw = entry["urls"] ?: entry["url"] ?: return emptyList()
            return when (raw) {
                is String -> raw.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList()
                is List<*> -> raw.mapNotNull { it?.toString()?.takeIf { s -> s.isNotBlank() } }
                // Gson can deliver urls as JsonArray / JsonPrimitive.
                is JsonArray -> raw.mapNotNull { el ->
                    if (el.isJsonPrimitive) el.asString?.trim()?.takeIf { it.isNotEmpty() } else null
                }
                is JsonPrimitive -> listOfNotNull(raw.asString?.trim()?.takeIf { it.isNotEmpty() })
                is Array<*> -> raw.mapNotNull { it?.toString()?.takeIf { s -> s.isNotBlank() } }
                else -> emptyList()
            }
        }
    }
}

/*
 * Moves call audio between earpiece, wired headset, speaker and Bluetooth, and records a short
 * user-facing message whenever a request lands on a different route or needs a caveat. Every route
 * request goes through setRouteDetailed. It uses isBusy as a guard, calls one apply helper, stores
 * the route actually reached in current, and leaves a message in lastHonesty. The apply helpers
 * use setCommunicationDevice on API 31+ and legacy speakerphone or SCO calls below that. A device
 * callback on the main looper and an SCO broadcast receiver on a background thread both watch for
 * outputs that appear or vanish, and both reroute through the same path. Below API 31,
 * startScoAndAwait blocks its caller on a latch that the receiver counts down.
 */
package com.qualeno.messenger.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import com.qualeno.messenger.util.AppPermissions
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Audio output routing for Android calls.
 *
 * - Earpiece / Speaker / Wired / Bluetooth with AudioDeviceCallback watching.
 * - Bluetooth SCO is **OEM-partial**. Prefers `setCommunicationDevice` (API 31+), waits for SCO on legacy,
 *   surfaces honest fallback copy.
 * - Mode: [inCallModeEnabled] toggles [AudioManager.MODE_IN_COMMUNICATION] (default off);
 *   [autoPreferEnabled] gates hot-plug auto-prefer.
 * - Call [startWatching] after construction; always [release].
 */
class CallAudioRouter(context: Context) {

    /**
     * Receivers and the permission check all use this application context, so the unregister in
     * release goes through the same object that registered them.
     */
    private val appContext = context.applicationContext
    private val am = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * The device callback is delivered here, and onRoutesChanged and the reroute after an SCO
     * disconnect are posted here, so those route changes run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Counted down by the SCO receiver while [startScoAndAwait] waits for a state change. */
    private val scoConnectLatch = AtomicReference<CountDownLatch?>(null)

    /**
     * Holds the route actually applied, not the one requested. It starts as EARPIECE, is written
     * only by setRouteDetailed and release, and release resets it to EARPIECE.
     */
    var current: CallAudioRoute = CallAudioRoute.EARPIECE
        private set

    /**
     * Invoked on the main thread with a fresh availableRoutes list after every device add or
     * remove; release sets it back to null.
     */
    var onRoutesChanged: ((List<CallAudioRoute>) -> Unit)? = null

    /** Transparent auto-prefer when a new output appears (wired > BT). Default on. */
    @Volatile
    var autoPreferEnabled: Boolean = true

    /**
     * Backing store for inCallModeEnabled; only the setter writes it.
     */
    @Volatile
    private var inCallModeEnabledBacking: Boolean = false

    /**
     * Drive [AudioManager.setMode]. Default off. Idempotent.
     */
    var inCallModeEnabled: Boolean
        get() = inCallModeEnabledBacking
        set(value) {
            // Setting the same value again returns here, so the mode is not reapplied and nothing
            // is logged.
            if (inCallModeEnabledBacking == value) return
            inCallModeEnabledBacking = value
            // The flag is stored before setMode runs, so it keeps the new value even when this
            // call throws and only a warning is logged.
            runCatching {
                am.mode = if (value) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
            }.onFailure { Log.w(TAG, "inCallModeEnabled=$value: ${it.message}") }
            Log.i(TAG, "inCallModeEnabled=$value mode=${if (value) "IN_COMMUNICATION" else "NORMAL"}")
        }

    /**
     * Written only by startWatching and release; it keeps the device callback registered at most
     * once.
     */
    private var deviceCallbackRegistered = false

    @Volatile
    private var scoReceiverRegistered = false

    /**
     * True only while setRouteDetailed runs. A nested call, such as a hot-plug reroute during the
     * SCO wait, sees it and returns the current route without touching the hardware.
     */
    @Volatile
    var isBusy = false
        private set

    /** Non-null after an OEM partial / fallback action for the minimal UI honesty line. */
    @Volatile
    var lastHonesty: String? = null
        private set

    /**
     * Returns the pending message and clears it, so each message is handed out once and later
     * calls return null until another route action sets one.
     */
    fun consumeLastHonesty(): String? {
        val v = lastHonesty
        lastHonesty = null
        return v
    }

    /**
     * Checked in priority order: busy first, then call-capable Bluetooth present, then A2DP-only,
     * else no headset. It reads state only and never sets lastHonesty.
     */
    fun softBluetoothTip(): String {
        if (isBusy) return HONESTY_SCO_BUSY
        if (hasBluetooth()) return HONESTY_BT_SOFT
        if (isA2dpOnly()) return HONESTY_BT_A2DP_ONLY
        return HONESTY_BT_EMPTY
    }

    /**
     * Registered by startWatching on mainHandler, so both callbacks and any reroute they trigger
     * run on the main thread.
     */
    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
            // Listeners are told about the new device list before any auto-prefer reroute starts.
            notifyRoutesChanged("added")
            if (!autoPreferEnabled) return
            // Wired beats Bluetooth when both kinds arrive in the same batch, and any other device
            // type leaves prefer null.
            val prefer = when {
                addedDevices.any { it.type in WIRED_TYPES } -> CallAudioRoute.WIRED
                addedDevices.any { it.type in BT_SCO_PREFERRED } -> CallAudioRoute.BLUETOOTH
                else -> null
            }
            // The availableRoutes check confirms that hasWiredHeadset or hasBluetooth now sees the
            // device. A route the user put on speaker is never overridden. For example, plugging
            // in a wired headset while on EARPIECE switches to WIRED, but while on SPEAKER the
            // route stays put.
            if (prefer != null && availableRoutes().contains(prefer) &&
                current != prefer &&
                current != CallAudioRoute.SPEAKER
            ) {
                setRouteDetailed(prefer)
            }
        }

        // Reroutes only when the current output itself is gone; removing some other device only
        // triggers the notification.
        override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>) {
            notifyRoutesChanged("removed")
            // Earpiece and speaker are treated as always present, so only a BLUETOOTH or WIRED
            // current route can trigger a fallback.
            val still = when (current) {
                CallAudioRoute.BLUETOOTH -> hasBluetooth()
                CallAudioRoute.WIRED -> hasWiredHeadset()
                else -> true
            }
            if (!still) {
                // The message is chosen by what was removed: any SCO-class device in the batch
                // gives the Bluetooth message, anything else gives the headset message.
                lastHonesty = if (removedDevices.any { it.type in BT_SCO_PREFERRED }) {
                    HONESTY_BT_GONE
                } else {
                    HONESTY_WIRED_GONE
                }
                // A second wired headset that is still connected is preferred over the earpiece.
                setRouteDetailed(if (hasWiredHeadset()) CallAudioRoute.WIRED else CallAudioRoute.EARPIECE)
            }
        }
    }

    /**
     * Registered on scoHandler rather than the main looper. CONNECTED releases the
     * startScoAndAwait wait, and DISCONNECTED or ERROR can also trigger a fallback reroute.
     */
    private val scoReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            // The sticky state left from an earlier SCO session is delivered on registration; it is
            // no answer to this start.
            if (intent == null || isInitialStickyBroadcast) return
            if (intent.action != AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED) return
            // A missing extra gives -1, which matches no branch, so such a broadcast is only
            // logged.
            val state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)
            Log.i(TAG, "SCO state=$state")
            when (state) {
                // CONNECTED counts down but leaves the latch in place, which is what the identity
                // check in startScoAndAwait relies on to tell success from failure.
                AudioManager.SCO_AUDIO_STATE_CONNECTED -> scoConnectLatch.get()?.countDown()
                AudioManager.SCO_AUDIO_STATE_DISCONNECTED,
                AudioManager.SCO_AUDIO_STATE_ERROR,
                -> {
                    // Disconnect and error take the latch away before counting it down, so a
                    // pending `startScoAndAwait` stops waiting instead of running out the full
                    // timeout, and sees that no link came up.
                    scoConnectLatch.getAndSet(null)?.countDown()
                    // Reroute only when Bluetooth is the current route, the 500 ms self-stop
                    // window has passed, and no route change is in progress. It runs on the main
                    // thread, like every other route change.
                    mainHandler.post {
                        if (current == CallAudioRoute.BLUETOOTH &&
                            System.currentTimeMillis() > ignoreScoDisconnectUntilMs &&
                            !isBusy
                        ) {
                            lastHonesty = HONESTY_BT_GONE
                            setRouteDetailed(if (hasWiredHeadset()) CallAudioRoute.WIRED else CallAudioRoute.EARPIECE)
                        }
                    }
                }
            }
        }
    }

    /**
     * Wall-clock deadline set by stopScoLegacy to now plus 500 ms; the posted disconnect reroute
     * compares against it when it runs on the main thread.
     */
    @Volatile
    private var ignoreScoDisconnectUntilMs = 0L

    /**
     * Safe to call more than once: the device callback is guarded by deviceCallbackRegistered and
     * the receiver by its own flag.
     */
    fun startWatching() {
        if (deviceCallbackRegistered) return
        runCatching {
            // The flag is set only if registration succeeds, so a failed attempt can be retried by
            // a later call.
            am.registerAudioDeviceCallback(deviceCallback, mainHandler)
            deviceCallbackRegistered = true
            Log.i(TAG, "Audio device callback registered")
        }.onFailure { Log.w(TAG, "registerAudioDeviceCallback: ${it.message}") }
        // The SCO receiver is registered even if the device callback failed, so SCO state is still
        // tracked.
        registerScoReceiver()
    }

    @Suppress("DEPRECATION")
    fun availableRoutes(): List<CallAudioRoute> {
        val routes = mutableListOf<CallAudioRoute>()
        routes.add(CallAudioRoute.EARPIECE)
        if (hasWiredHeadset()) routes.add(CallAudioRoute.WIRED)
        routes.add(CallAudioRoute.SPEAKER)
        if (hasBluetooth()) routes.add(CallAudioRoute.BLUETOOTH)
        return routes
    }

    /** True when a wired or USB headset output is connected. */
    fun hasWiredHeadset(): Boolean {
        // Any exception from getDevices counts as no headset, so wired detection fails closed.
        return runCatching {
            am.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type in WIRED_TYPES }
        }.getOrDefault(false)
    }

    /**
     * Call-capable Bluetooth counts as present when scoDevices lists any SCO, BLE headset or
     * hearing-aid device. As a fallback, the legacy SCO-on flag also counts, so an active SCO link
     * is seen even when no device is listed.
     */
    fun hasBluetooth(): Boolean {
        val bt = runCatching {
            scoDevices().isNotEmpty()
        }.getOrDefault(false)
        if (bt) return true
        return runCatching { @Suppress("DEPRECATION") am.isBluetoothScoOn }.getOrDefault(false)
    }

    /** API 31+ runtime BLUETOOTH_CONNECT missing. */
    fun bluetoothPermissionMissing(): Boolean {
        // The runtime Bluetooth connect permission exists only from API 31, so earlier versions
        // never report it missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
        if (!AppPermissions.hasBluetoothConnect(appContext)) return true
        return false
    }

    /** True when only the A2DP music profile exists. */
    fun isA2dpOnly(): Boolean {
        // Returns false whenever call-capable Bluetooth exists. Otherwise an A2DP output in
        // getDevices means true. On API 31+ the answer is an A2DP communication device with no
        // SCO-class one; below that it is the legacy A2DP flag.
        if (hasBluetooth()) return false
        @Suppress("DEPRECATION")
        val a2dpOutputs = runCatching {
            am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        }.getOrElse { emptyArray() }
        val hasA2dp = a2dpOutputs.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
        if (hasA2dp) return true
        // This is reached only when getDevices listed no A2DP output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val comm = runCatching { am.availableCommunicationDevices }.getOrElse { emptyList() }
            val a2dpComm = comm.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
            val btScoComm = comm.any { it.type in BT_SCO_PREFERRED }
            return a2dpComm && !btScoComm
        }
        @Suppress("DEPRECATION")
        return runCatching { am.isBluetoothA2dpOn }.getOrDefault(false)
    }

    fun labelFor(route: CallAudioRoute): String = when (route) {
        CallAudioRoute.SPEAKER -> "Speaker"
        CallAudioRoute.BLUETOOTH -> "Bluetooth"
        CallAudioRoute.WIRED -> "Headset"
        CallAudioRoute.EARPIECE -> "Earpiece"
    }

    /** Apply a route; silent callers. Returns the route actually used after fallback. */
    fun setRoute(route: CallAudioRoute): CallAudioRoute = setRouteDetailed(route).applied

    /** Requested vs applied route plus honest fallback label. */
    fun setRouteDetailed(route: CallAudioRoute): CallAudioRouteResult {
        // A call during another change alters nothing, not even lastHonesty. A Bluetooth request
        // gets the SCO-connecting message and any other request gets the generic busy message.
        if (isBusy) {
            return CallAudioRouteResult(
                requested = route,
                applied = current,
                message = if (route == CallAudioRoute.BLUETOOTH) HONESTY_SCO_BUSY else HONESTY_BUSY,
            )
        }
        // The flag is set before any AudioManager call, and the finally block clears it on every
        // exit, including the early return and a thrown exception.
        isBusy = true
        try {
            // While in-call mode is on, the mode is reapplied before every route change.
            if (inCallModeEnabled) {
                am.mode = AudioManager.MODE_IN_COMMUNICATION
            }
            // The route before the change is kept so honestyFor can describe the transition, such
            // as WIRED to SPEAKER.
            val from = current
            // Without call-capable Bluetooth, the request falls straight back to wired or
            // earpiece. This path skips applyBluetooth and honestyFor and picks the A2DP-only or
            // no-headset message.
            if (route == CallAudioRoute.BLUETOOTH && !hasBluetooth()) {
                val fallback = applyEarpieceOrWired()
                current = fallback
                val msg = if (isA2dpOnly()) HONESTY_BT_A2DP_ONLY else HONESTY_BT_EMPTY
                lastHonesty = msg
                Log.i(TAG, "T402 BT empty/A2DP-only — fallback $fallback")
                return CallAudioRouteResult(requested = route, applied = fallback, message = msg)
            }
            val applied = when (route) {
                CallAudioRoute.EARPIECE -> applyEarpiece()
                CallAudioRoute.WIRED -> {
                    if (hasWiredHeadset()) applyWired() else applyEarpiece()
                }
                CallAudioRoute.BLUETOOTH -> applyBluetooth()
                CallAudioRoute.SPEAKER -> applySpeaker()
            }
            current = applied
            // A fallback message left in lastHonesty by an apply helper or a device callback wins
            // over honestyFor. For example, on API 31+ a failed setCommunicationDevice in
            // applyBluetooth leaves the Bluetooth-fallback message and returns EARPIECE. That
            // message becomes detail instead of the generic text that honestyFor would produce.
            val detail = lastHonesty?.takeIf {
                it == HONESTY_BT_FALLBACK || it == HONESTY_BT_GONE || it == HONESTY_WIRED_GONE ||
                    it == HONESTY_SCO_FAILED || it == HONESTY_BT_A2DP_ONLY
            } ?: honestyFor(from, route, applied)
            // A null detail leaves whatever message was already pending.
            if (detail != null) lastHonesty = detail
            Log.i(TAG, "T402 Audio route → $applied (requested=$route) msg=$detail")
            return CallAudioRouteResult(requested = route, applied = applied, message = detail)
        } catch (e: Exception) {
            Log.w(TAG, "setRouteDetailed failed: ${e.message}")
            val msg = "Couldn’t change audio route — ${e.message ?: "OEM blocked"}"
            lastHonesty = msg
            return CallAudioRouteResult(requested = route, applied = current, message = msg)
        } finally {
            isBusy = false
        }
    }

    /** In-call: cycle Speaker ↔ Earpiece preference; headsets switch to speaker. */
    fun cycleSpeakerEarpiecePreferred(): CallAudioRouteResult {
        // Speaker goes to earpiece and every other route goes to speaker. This never requests
        // WIRED or BLUETOOTH, so leaving a headset is one tap but returning to it is not.
        val routes = availableRoutes()
        if (routes.isEmpty()) {
            return CallAudioRouteResult(
                requested = CallAudioRoute.EARPIECE,
                applied = current,
                message = HONESTY_EMPTY,
            )
        }
        val next = when (current) {
            CallAudioRoute.SPEAKER -> CallAudioRoute.EARPIECE
            CallAudioRoute.BLUETOOTH,
            CallAudioRoute.WIRED,
            -> CallAudioRoute.SPEAKER
            CallAudioRoute.EARPIECE -> CallAudioRoute.SPEAKER
        }
        return setRouteDetailed(next)
    }

    fun cycle(): CallAudioRoute = cycleDetailed().applied

    fun cycleDetailed(): CallAudioRouteResult {
        val routes = availableRoutes()
        if (routes.isEmpty()) {
            return CallAudioRouteResult(
                requested = current,
                applied = current,
                message = HONESTY_EMPTY,
            )
        }
        // An index of -1, when current is no longer listed, is treated as 0, and the modulo wraps
        // the last route back to the first. With [EARPIECE, WIRED, SPEAKER, BLUETOOTH], SPEAKER
        // (index 2) goes to BLUETOOTH and BLUETOOTH (index 3) goes to EARPIECE. With [EARPIECE,
        // SPEAKER] and a stale BLUETOOTH current, the next route is SPEAKER.
        val idx = routes.indexOf(current).let { if (it < 0) 0 else it }
        val next = routes[(idx + 1) % routes.size]
        return setRouteDetailed(next)
    }

    /**
     * The priority is Bluetooth (when preferBluetooth is set and Bluetooth is present), then
     * wired, then speaker, then earpiece. A non-null preferSpeaker overrides video. For example,
     * video=true with no headsets gives SPEAKER, while video=true with preferSpeaker=false gives
     * EARPIECE.
     */
    fun applyDefaultForVideo(
        video: Boolean,
        preferSpeaker: Boolean? = null,
        preferBluetooth: Boolean = true,
    ): CallAudioRoute {
        val speaker = preferSpeaker ?: video
        return when {
            preferBluetooth && hasBluetooth() ->
                setRouteDetailed(CallAudioRoute.BLUETOOTH).applied
            hasWiredHeadset() ->
                setRouteDetailed(CallAudioRoute.WIRED).applied
            speaker ->
                setRouteDetailed(CallAudioRoute.SPEAKER).applied
            else ->
                setRouteDetailed(CallAudioRoute.EARPIECE).applied
        }
    }

    /**
     * Both listeners are unregistered first, so no hot-plug or SCO event reroutes during teardown.
     * The hardware is then returned to normal mode with no speaker, SCO or communication device,
     * and the fields are reset to their constructor defaults.
     */
    fun release() {
        runCatching {
            if (deviceCallbackRegistered) {
                am.unregisterAudioDeviceCallback(deviceCallback)
                deviceCallbackRegistered = false
            }
        }
        unregisterScoReceiver()
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                am.clearCommunicationDevice()
            }
            @Suppress("DEPRECATION") am.isSpeakerphoneOn = false
            stopScoLegacy()
            am.mode = AudioManager.MODE_NORMAL
        }
        current = CallAudioRoute.EARPIECE
        isBusy = false
        // This goes through the setter, so when in-call mode was on, it sets MODE_NORMAL again and
        // logs; when it was off, nothing happens.
        inCallModeEnabled = false
        autoPreferEnabled = true
        onRoutesChanged = null
        // Dropping the latch means a late CONNECTED broadcast finds nothing to count down.
        scoConnectLatch.set(null)
    }

    /**
     * When the request was met, a message is produced only for notable transitions: leaving a
     * headset for speaker, speaker to earpiece, earpiece to speaker, or any Bluetooth success.
     * Otherwise the fallback message for the requested route is used. For example, EARPIECE to
     * EARPIECE gives null, and requesting WIRED but getting EARPIECE gives the wired-fallback
     * message.
     */
    private fun honestyFor(from: CallAudioRoute, requested: CallAudioRoute, applied: CallAudioRoute): String? {
        if (requested == applied) {
            return when {
                requested == CallAudioRoute.SPEAKER &&
                    (from == CallAudioRoute.BLUETOOTH || from == CallAudioRoute.WIRED) ->
                    HONESTY_LEFT_HEADSET_FOR_SPEAKER
                requested == CallAudioRoute.EARPIECE && from == CallAudioRoute.SPEAKER ->
                    HONESTY_EARPIECE_ON
                requested == CallAudioRoute.SPEAKER && from == CallAudioRoute.EARPIECE ->
                    HONESTY_SPEAKER_ON
                requested == CallAudioRoute.BLUETOOTH ->
                    HONESTY_BT_ON
                else -> null
            }
        }
        return when {
            // isA2dpOnly is queried again here, so the message reflects the device state after the
            // apply attempt.
            requested == CallAudioRoute.BLUETOOTH && isA2dpOnly() -> HONESTY_BT_A2DP_ONLY
            requested == CallAudioRoute.BLUETOOTH -> HONESTY_BT_FALLBACK
            requested == CallAudioRoute.WIRED -> HONESTY_WIRED_FALLBACK
            requested == CallAudioRoute.SPEAKER -> HONESTY_SPEAKER_FALLBACK
            requested == CallAudioRoute.EARPIECE -> HONESTY_EARPIECE_FALLBACK
            else -> "Audio routed to ${labelFor(applied)} instead (OEM limits)."
        }
    }

    /**
     * availableRoutes is evaluated again when the posted block runs on the main thread, so the
     * listener sees the device list as of delivery, not as of the log line.
     */
    private fun notifyRoutesChanged(reason: String) {
        Log.i(TAG, "Routes changed ($reason): ${availableRoutes()}")
        mainHandler.post { onRoutesChanged?.invoke(availableRoutes()) }
    }

    // ---------- Apply ----------

    private fun applyEarpieceOrWired(): CallAudioRoute =
        if (hasWiredHeadset()) applyWired() else applyEarpiece()

    /**
     * SCO is stopped first so Bluetooth does not keep the call. On API 31+ the built-in speaker is
     * tried as the communication device, and a missing device or a false result falls back to
     * legacy speakerphone. Either way it returns SPEAKER.
     */
    private fun applySpeaker(): CallAudioRoute {
        stopScoLegacy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val speaker = am.availableCommunicationDevices
                .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            if (speaker != null && am.setCommunicationDevice(speaker)) {
                return CallAudioRoute.SPEAKER
            }
            Log.w(TAG, "setCommunicationDevice SPEAKER failed — speakerphone fallback")
        }
        @Suppress("DEPRECATION") am.isSpeakerphoneOn = true
        return CallAudioRoute.SPEAKER
    }

    /**
     * This mirrors applySpeaker, but on failure it also clears the communication device before
     * turning speakerphone off. It always returns EARPIECE.
     */
    private fun applyEarpiece(): CallAudioRoute {
        stopScoLegacy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val earpiece = am.availableCommunicationDevices
                .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
            if (earpiece != null && am.setCommunicationDevice(earpiece)) {
                return CallAudioRoute.EARPIECE
            }
            am.clearCommunicationDevice()
            Log.w(TAG, "setCommunicationDevice EARPIECE failed — speakerphone off fallback")
        }
        @Suppress("DEPRECATION") am.isSpeakerphoneOn = false
        return CallAudioRoute.EARPIECE
    }

    /**
     * This can return EARPIECE instead of WIRED when the final hasWiredHeadset check finds no
     * headset, which is the mismatch that honestyFor reports as the wired fallback.
     */
    private fun applyWired(): CallAudioRoute {
        stopScoLegacy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val wired = am.availableCommunicationDevices
                .firstOrNull { it.type in WIRED_TYPES }
            if (wired != null && am.setCommunicationDevice(wired)) {
                @Suppress("DEPRECATION") am.isSpeakerphoneOn = false
                return CallAudioRoute.WIRED
            }
        }
        @Suppress("DEPRECATION") am.isSpeakerphoneOn = false
        return if (hasWiredHeadset()) CallAudioRoute.WIRED else CallAudioRoute.EARPIECE
    }

    /**
     * Speakerphone goes off before anything else, so every exit, including the permission and
     * fallback paths, leaves speaker disabled. Without the connect permission on API 31+, it drops
     * to wired or earpiece and sets the permission message.
     */
    private fun applyBluetooth(): CallAudioRoute {
        @Suppress("DEPRECATION")
        am.isSpeakerphoneOn = false
        if (bluetoothPermissionMissing()) {
            lastHonesty = HONESTY_BT_PERMISSION
            return applyEarpieceOrWired()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // scoDevices lists communication devices before the getDevices results, so on API 31+
            // the first communication-capable SCO-class device is tried.
            val bt = scoDevices().firstOrNull()
            if (bt != null && am.setCommunicationDevice(bt)) {
                val active = runCatching { am.communicationDevice }.getOrNull()
                // BLUETOOTH is returned only when the active device reads back as an SCO,
                // BLE-headset or hearing-aid type; a true return alone is not trusted.
                if (active?.type in BT_SCO_PREFERRED) {
                    Log.i(TAG, "BT SCO via setCommunicationDevice type=${active?.type}")
                    return CallAudioRoute.BLUETOOTH
                }
                Log.w(TAG, "setCommunicationDevice returned true but device is ${active?.type} — not SCO")
            } else {
                Log.w(TAG, "setCommunicationDevice BT SCO failed")
            }
            lastHonesty = if (isA2dpOnly()) HONESTY_BT_A2DP_ONLY else HONESTY_BT_FALLBACK
            return applyEarpieceOrWired()
        }
        // Below API 31 this blocks the calling thread for up to SCO_WAIT_MS while legacy SCO
        // connects.
        return startScoAndAwait()
    }

    /**
     * Returns BLUETOOTH only after a CONNECTED broadcast arrives within 1800 ms. A timeout, a
     * disconnect, an error or an exception stops SCO where needed and falls back to wired or
     * earpiece with the SCO-failed message.
     */
    @Suppress("DEPRECATION")
    private fun startScoAndAwait(): CallAudioRoute {
        registerScoReceiver()
        return try {
            val latch = CountDownLatch(1)
            // The latch is published before startBluetoothSco, so a CONNECTED broadcast that
            // arrives immediately still finds it.
            scoConnectLatch.set(latch)
            am.startBluetoothSco()
            // Only CONNECTED leaves the latch in place; a disconnect or error has cleared it.
            val connected = latch.await(SCO_WAIT_MS, TimeUnit.MILLISECONDS) && scoConnectLatch.get() === latch
            // The latch is cleared once the wait ends, so broadcasts from later SCO sessions do
            // not count down a stale latch.
            scoConnectLatch.set(null)
            if (connected) {
                // The legacy SCO-on flag is set only after the link is confirmed connected.
                am.isBluetoothScoOn = true
                Log.i(TAG, "SCO CONNECTED")
                CallAudioRoute.BLUETOOTH
            } else {
                Log.w(TAG, "SCO wait timeout ${SCO_WAIT_MS}ms")
                lastHonesty = HONESTY_SCO_FAILED
                // stopScoLegacy also opens the 500 ms window, so the disconnect caused by this
                // stop does not trigger a second reroute from the receiver.
                stopScoLegacy()
                applyEarpieceOrWired()
            }
        } catch (t: Throwable) {
            scoConnectLatch.set(null)
            Log.w(TAG, "Bluetooth SCO failed: ${t.message}")
            lastHonesty = HONESTY_SCO_FAILED
            applyEarpieceOrWired()
        }
    }

    private fun stopScoLegacy() {
        // The window is opened before stopBluetoothSco, so the DISCONNECTED broadcast that the
        // stop itself causes falls inside it and is ignored by the posted reroute.
        ignoreScoDisconnectUntilMs = System.currentTimeMillis() + 500L
        runCatching {
            @Suppress("DEPRECATION")
            if (am.isBluetoothScoOn) {
                am.stopBluetoothSco()
                @Suppress("DEPRECATION")
                am.isBluetoothScoOn = false
            }
        }
        // On API 31+ the communication device is cleared only when it is Bluetooth, so a speaker,
        // earpiece or wired choice made elsewhere is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val active = runCatching { am.communicationDevice }.getOrNull()
            if (active?.type in BT_SCO_PREFERRED) {
                runCatching { am.clearCommunicationDevice() }
            }
        }
    }

    /**
     * Merges SCO-class devices from the communication list (API 31+) and from all devices, then
     * removes duplicates by id. associateBy keeps the position where an id first appeared but the
     * object seen last. For example, a headset with id 7 in both lists appears once, in the first
     * list's position.
     */
    @Suppress("DEPRECATION")
    private fun scoDevices(): List<AudioDeviceInfo> {
        val out = mutableListOf<AudioDeviceInfo>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            out += runCatching { am.availableCommunicationDevices }.getOrElse { emptyList() }
                .filter { it.type in BT_SCO_PREFERRED }
        }
        out += runCatching {
            am.getDevices(AudioManager.GET_DEVICES_ALL).filter { it.type in BT_SCO_PREFERRED }
        }.getOrElse { emptyList() }
        return out.associateBy { it.id }.values.toList()
    }

    @Suppress("DEPRECATION")
    private fun registerScoReceiver() {
        // The flag keeps the receiver registered at most once. It runs on [scoHandler], so the
        // CONNECTED broadcast still arrives while [startScoAndAwait] blocks the main thread.
        if (scoReceiverRegistered) return
        runCatching {
            val filter = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
            // From API 33 the receiver is registered with the not-exported flag; earlier versions
            // use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(scoReceiver, filter, null, scoHandler, Context.RECEIVER_NOT_EXPORTED)
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag")
                appContext.registerReceiver(scoReceiver, filter, null, scoHandler)
            }
            // The flag is set only after registration succeeds, so a failure lets a later
            // startWatching or startScoAndAwait call try again.
            scoReceiverRegistered = true
        }.onFailure { Log.w(TAG, "register SCO receiver: ${it.message}") }
    }

    private fun unregisterScoReceiver() {
        if (!scoReceiverRegistered) return
        runCatching { appContext.unregisterReceiver(scoReceiver) }
        // The flag is cleared even if unregisterReceiver throws, so a later registerScoReceiver
        // will register again.
        scoReceiverRegistered = false
    }

    companion object {
        private const val TAG = "CallAudioRouter"
        /**
         * The upper bound, in milliseconds, that startScoAndAwait blocks waiting for CONNECTED.
         */
        private const val SCO_WAIT_MS = 1800L

        /** Thread of the SCO receiver, kept off the main thread that [startScoAndAwait] may block. */
        private val scoHandler by lazy { Handler(HandlerThread("CallAudioRouter-sco").apply { start() }.looper) }
        /**
         * These output types count as a wired headset for detection, auto-prefer and the wired
         * communication device; USB headsets are included.
         */
        private val WIRED_TYPES = setOf(
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_USB_HEADSET,
        )

        /**
         * These types count as call-capable Bluetooth for detection, auto-prefer, the SCO device
         * list and the check after setCommunicationDevice.
         */
        private val BT_SCO_PREFERRED = setOf(
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLE_HEADSET,
            AudioDeviceInfo.TYPE_HEARING_AID,
        )

        // One-shot honesty strings — avoid parity / live-proof claims.
        const val HONESTY_BT_A2DP_ONLY =
            "Bluetooth looks music-only (A2DP) — call SCO may fail on this OEM."
        const val HONESTY_BT_EMPTY =
            "No Bluetooth headset for this call — pair SCO/headset, then try again."
        const val HONESTY_BT_ON =
            "Bluetooth SCO on · OEM may still drop mid-call"
        const val HONESTY_BT_FALLBACK =
            "Bluetooth didn’t switch — try reconnecting SCO / headset (OEM limits)."
        const val HONESTY_BT_GONE =
            "Bluetooth disconnected — switched to earpiece/wired (OEM)."
        const val HONESTY_BT_SOFT =
            "Bluetooth available · long-press Audio to cycle routes (SCO Partial)."
        const val HONESTY_BT_PERMISSION =
            "Bluetooth permission required — tap Grant in Settings to use a headset for calls."
        const val HONESTY_NOT_JOINED =
            "Join the call before changing speaker / earpiece."
        const val HONESTY_WIRED_FALLBACK =
            "Wired headset not detected — using another route."
        const val HONESTY_WIRED_GONE =
            "Headset unplugged — switched to earpiece."
        const val HONESTY_EMPTY =
            "No audio output routes available on this device."
        const val HONESTY_PIP =
            "Exit PiP before changing speaker / earpiece."
        const val HONESTY_MINIMIZED =
            "Expand the call before changing audio route."
        const val HONESTY_HOLD =
            "Resume the call before changing audio route."
        /**
         * Returned by the busy guard in setRouteDetailed for any request except Bluetooth.
         */
        const val HONESTY_BUSY = "Audio route still switching…"
        const val HONESTY_SCO_BUSY = "Bluetooth SCO still connecting…"
        const val HONESTY_SCO_FAILED =
            "Bluetooth SCO failed — using earpiece/wired. OEM limits; not live-proven."
        const val HONESTY_SPEAKER_FALLBACK =
            "Couldn’t force speaker via system API — using best-effort speakerphone."
        const val HONESTY_EARPIECE_FALLBACK =
            "Couldn’t force earpiece via system API — speakerphone off best-effort."
        const val HONESTY_EARPIECE_ON = "Earpiece on · hold phone to ear"
        const val HONESTY_SPEAKER_ON = "Speaker on · earpiece muted for this device"
        /** Speaker left BT/wired — coexistence may pause headset. */
        const val HONESTY_LEFT_HEADSET_FOR_SPEAKER =
            "Switched to speaker · headset/BT SCO may pause (OEM coexistence)"
        const val HONESTY_PARTIAL =
            "BT SCO / headset / speaker · Partial until OEM live prove · not WhatsApp / WA call parity"
        const val HONESTY_BT_COEXIST =
            "Speaker/earpiece and Bluetooth may fight on some OEMs — not live-proven."
    }
}

/*
 * Builds the app's Android notification channels from the user's tone and vibration settings, and
 * registers the device's FCM token with the messenger backend. Each message and call channel id
 * encodes its tone and vibration, so changing a setting selects a new id instead of editing a
 * channel that already exists. Message-posting code calls resolveMessageChannel, which creates the
 * channel on demand and returns its id. registerIfLoggedIn first ensures the channels, then runs
 * one background retry loop at a time, guarded by shared volatile state: an in-flight flag and a
 * failure cooldown.
 */
package com.qualeno.messenger.push

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.qualeno.messenger.OpenChatTracker
import com.qualeno.messenger.data.ChatToneStore
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.DeviceBody
import com.qualeno.messenger.data.api.MessengerApi

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

object PushRegistrar {
    private const val TAG = "MessengerPush"
    const val CHANNEL_MESSAGES = "messenger_messages"
    /** Closed-app incoming calls: kept at IMPORTANCE_MAX with ringtone and DND bypass. */
    const val CHANNEL_CALLS = "messenger_calls"
    /** Low-importance ongoing-call notification without sound or vibration. */
    const val CHANNEL_CALLS_ONGOING = "messenger_calls_ongoing"
    /**
     * Five attempts per registration run; there is no delay after the last attempt.
     */
    private const val REGISTER_MAX_ATTEMPTS = 5
    private const val REGISTER_BASE_DELAY_MS = 1_200L
    /**
     * 6 × 60 × 60,000 = 21,600,000 ms, which is six hours.
     */
    private const val FCM_REREGISTER_AFTER_MS = 6 * 60 * 60_000L
    /**
     * After a fully failed run, non-forced calls are skipped for 90 seconds.
     */
    private const val FAIL_COOLDOWN_MS = 90_000L

    /**
     * Set under the object's lock in registerIfLoggedIn and cleared in the coroutine's finally
     * block, so at most one registration loop runs at a time.
     */
    @Volatile
    private var registerInFlight = false
    /**
     * Zero means no active cooldown. It is set only when every attempt fails and is reset to zero
     * on success.
     */
    @Volatile
    private var lastFailAtMs = 0L
    @Volatile
    private var lastFailReason: String? = null

    /**
     * Reads the current settings and applies them to all channels.
     */
    fun ensureChannels(context: Context) {
        val prefs = SettingsPrefs(context)
        applyTonePrefs(context, prefs)
    }

    /**
     * Creates any missing channels and rebuilds CHANNEL_CALLS if it has degraded. Channels whose
     * id already exists are left as they are, except CHANNEL_CALLS.
     */
    fun applyTonePrefs(context: Context, prefs: SettingsPrefs) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        val messageChannelId = messageChannelId(prefs.messageTone, prefs.conversationTones, prefs.vibrateMode)

        // Removes the bare legacy id. messageChannelId always appends a tone suffix to
        // CHANNEL_MESSAGES, so this never deletes a channel currently in use.
        runCatching { nm.deleteNotificationChannel("messenger_messages") }

        val messageSound = toneUri(context, prefs.messageTone, prefs.conversationTones)
        val existing = nm.getNotificationChannel(messageChannelId)
        // highPriorityMessages is not part of the id, so importance is fixed by whichever call
        // first creates a given id.
        if (existing == null) {
            val messageAttrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val importance = if (prefs.highPriorityMessages) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
            val msgChannel = NotificationChannel(
                messageChannelId,
                "Messages",
                importance,
            ).apply {
                description = "New messenger chats"
                if (messageSound == null) {
                    setSound(null, null)
                    enableVibration(prefs.vibrateMode != "Off")
                } else {
                    setSound(messageSound, messageAttrs)
                    enableVibration(prefs.vibrateMode != "Off")
                }
                // vibratePattern returns null for "Default", which leaves the system's default
                // pattern. "Off" gives {0}.
                vibrationPattern = vibratePattern(prefs.vibrateMode)
            }
            nm.createNotificationChannel(msgChannel)
        }

        val callSound = callRingtoneUri(context, prefs.callRingtone)
        val callAttrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val callVibEnabled = prefs.callVibrateMode != "Off"

        // Recreate messenger_calls when it is missing or has lost MAX importance, sound, vibration or DND bypass.
        val staleCalls = nm.getNotificationChannel(CHANNEL_CALLS)
        // The channel is recreated if it is missing, below MAX, soundless while a call sound is set,
        // or not vibrating while call vibration is on.
        val needMaxCalls = staleCalls == null
            || staleCalls.importance < NotificationManager.IMPORTANCE_MAX
            || (callSound != null && staleCalls.sound == null)
            || (!staleCalls.shouldVibrate() && callVibEnabled)
        // Below Q, or without notification-policy access, the DND-bypass state is not checked.
        val needDndOk = staleCalls == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || staleCalls.canBypassDnd() ||
            !nm.isNotificationPolicyAccessGranted
        // Example: on API 29 or later, with policy access granted and a channel that cannot bypass
        // DND, needDndOk is false and the channel is rebuilt even though its importance is MAX.
        if (needMaxCalls || !needDndOk) {
            runCatching { nm.deleteNotificationChannel(CHANNEL_CALLS) }
            val migrated = NotificationChannel(
                CHANNEL_CALLS,
                "Incoming calls",
                NotificationManager.IMPORTANCE_MAX,
            ).apply {
                description = "FCM + full-screen incoming calls (must stay MAX)"
                enableLights(true)
                enableVibration(callVibEnabled)
                // A single zero entry means no vibration when call vibration is disabled.
                vibrationPattern = if (callVibEnabled) vibratePattern(prefs.callVibrateMode) else longArrayOf(0)
                setBypassDnd(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                if (callSound != null) setSound(callSound, callAttrs) else setSound(null, null)
            }
            nm.createNotificationChannel(migrated)
            Log.i(TAG, "Recreated $CHANNEL_CALLS MAX + ringtone (closed-app ring harden)")
        }

        // Creates the channel only if the id is absent. Importance is MAX only when heads is false
        // and ring is true; every other combination gives HIGH.
        fun ensureCallChannel(id: String, name: String, heads: Boolean, ring: Boolean) {
            if (nm.getNotificationChannel(id) != null) return
            val importance = if (heads) NotificationManager.IMPORTANCE_HIGH
            else if (ring) NotificationManager.IMPORTANCE_MAX else NotificationManager.IMPORTANCE_HIGH
            val ch = NotificationChannel(id, name, importance).apply {
                description = if (heads) "Heads-up while Messenger is open (ringtone is in-app TTS)"
                else "In-app heads-up when process alive (ringtone + FSI)"
                enableLights(true)
                // The ring variant carries the selected ringtone and vibration. The silent variant
                // has neither, but both variants bypass DND and show on the lock screen.
                if (ring) {
                    enableVibration(callVibEnabled)
                    vibrationPattern = if (callVibEnabled) vibratePattern(prefs.callVibrateMode) else longArrayOf(0)
                    setBypassDnd(true)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    if (callSound != null) setSound(callSound, callAttrs) else setSound(null, null)
                } else {
                    enableVibration(false)
                    setSound(null, null)
                    setBypassDnd(true)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                }
            }
            nm.createNotificationChannel(ch)
        }
        // The two ids differ only by tier. Example: ringtone "Note" with vibrate "Short" gives
        // messenger_calls_ring_v6_note_vshort (loud) and messenger_calls_ring_v6s_note_vshort
        // (silent).
        val inAppRingId = callChannelId(prefs.callRingtone, prefs.callVibrateMode, loud = true)
        val inAppSilentId = callChannelId(prefs.callRingtone, prefs.callVibrateMode, loud = false)
        ensureCallChannel(inAppRingId, "Incoming calls (app)", heads = false, ring = true)
        ensureCallChannel(inAppSilentId, "Incoming calls (in-app)", heads = true, ring = false)
        // Created once at LOW importance. Later setting changes do not touch it.
        if (nm.getNotificationChannel(CHANNEL_CALLS_ONGOING) == null) {
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_CALLS_ONGOING,
                    "Ongoing calls",
                    NotificationManager.IMPORTANCE_LOW,
                ).apply {
                    description = "Active voice/video call"
                    setSound(null, null)
                    enableVibration(false)
                },
            )
        }
    }

    /**
     * Returns the id for the global settings without creating the channel; use
     * resolveMessageChannel to guarantee that it exists.
     */
    fun messageChannelIdFor(prefs: SettingsPrefs): String =
        messageChannelId(prefs.messageTone, prefs.conversationTones, prefs.vibrateMode)

    /** Per-chat tone and vibration may need a dedicated channel. */
    fun resolveMessageChannel(context: Context, prefs: SettingsPrefs, conversationUuid: String?): String {
        // A store exists only for a non-blank uuid, so the non-null assertions below are reached
        // only when conversationUuid is non-null.
        val store = conversationUuid?.takeIf { it.isNotBlank() }?.let { ChatToneStore(context) }
        // A missing or blank per-chat tone falls back to the global message tone.
        val perChat = store?.get(conversationUuid!!)?.takeIf { it.isNotBlank() }
        val effectiveTone = perChat ?: prefs.messageTone
        // Only "Off" and "Default" are honoured per chat. Any other stored value, including null,
        // uses the global vibrate mode.
        val vibe = when (store?.getVibrate(conversationUuid!!)) {
            "Off" -> "Off"
            "Default" -> "Default"
            else -> prefs.vibrateMode
        }
        // The channel is created before its id is returned, so the caller can post to it
        // immediately. Example: per-chat "Chime" with vibrate "Off" and tones enabled gives
        // messenger_messages_chime_novib.
        ensureMessageChannelForTone(context, prefs, effectiveTone, vibe)
        return messageChannelId(effectiveTone, prefs.conversationTones, vibe)
    }

    fun callChannelIdFor(prefs: SettingsPrefs, loud: Boolean = true): String =
        callChannelId(prefs.callRingtone, prefs.callVibrateMode, loud)

    /**
     * Unlike messageChannelId, all four vibrate modes get distinct suffixes, and unknown modes map
     * to "_vdef".
     */
    private fun callChannelId(tone: String, vibrateMode: String = "Default", loud: Boolean = true): String {
        val t = if (tone == "Silent") "silent" else tone.lowercase()
        val v = when (vibrateMode) {
            "Off" -> "_novib"
            "Short" -> "_vshort"
            "Long" -> "_vlong"
            else -> "_vdef"
        }
        val tier = if (loud) "v6" else "v6s"
        return "messenger_calls_ring_${tier}_$t$v"
    }

    /**
     * Does nothing if a channel with the resolved id already exists, so settings only take effect
     * through new ids.
     */
    fun ensureMessageChannelForTone(
        context: Context,
        prefs: SettingsPrefs,
        tone: String,
        vibrateMode: String = prefs.vibrateMode,
    ) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // When tones are off or the tone is "Silent", toneUri returns null and the channel is
        // created without sound under the name "Messages (silent)".
        val enabled = prefs.conversationTones && tone != "Silent"
        val channelIdResolved = messageChannelId(tone, prefs.conversationTones, vibrateMode)
        if (nm.getNotificationChannel(channelIdResolved) != null) return
        val soundUri = toneUri(context, tone, enabled)
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val importance = if (prefs.highPriorityMessages) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
        val ch = NotificationChannel(
            channelIdResolved,
            if (enabled) "Messages ($tone)" else "Messages (silent)",
            importance,
        ).apply {
            description = "Messenger chats — $tone"
            if (soundUri == null) {
                setSound(null, null)
                enableVibration(vibrateMode != "Off")
            } else {
                setSound(soundUri, attrs)
                enableVibration(vibrateMode != "Off")
            }
            vibrationPattern = vibratePattern(vibrateMode)
        }
        nm.createNotificationChannel(ch)
    }

    /**
     * Only vibrate "Off" changes the id. "Short", "Long" and "Default" share one id, so the
     * first-created pattern stays in effect. Example: "Note", tones on, "Short" gives
     * messenger_messages_note.
     */
    private fun messageChannelId(tone: String, tonesEnabled: Boolean, vibrateMode: String = "Default"): String {
        val toneKey = if (!tonesEnabled || tone == "Silent") "silent" else tone.lowercase()
        val vibSuffix = if (vibrateMode == "Off") "_novib" else ""
        return "${CHANNEL_MESSAGES}_$toneKey$vibSuffix"
    }

    /**
     * A null result means the channel is created without sound.
     */
    fun toneUri(context: Context, tone: String, enabled: Boolean = true): Uri? {
        if (!enabled || tone == "Silent") return null
        return resolveToneUri(context, tone, RingtoneManager.TYPE_NOTIFICATION)
    }

    /**
     * Falls back to the default ringtone and then to the default notification sound, so it returns
     * null only for "Silent" or when both defaults are null.
     */
    fun callRingtoneUri(context: Context, tone: String): Uri? {
        if (tone == "Silent") return null
        return resolveToneUri(context, tone, RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }

    /**
     * "Note" uses the user's current default for the type. "Chime" uses the second entry in the
     * system tone list, or the first if there is only one. Other names, and an empty list, use the
     * system default URI.
     */
    private fun resolveToneUri(context: Context, tone: String, type: Int): Uri? {
        return when (tone) {
            "Note" -> RingtoneManager.getActualDefaultRingtoneUri(context, type)
                ?: RingtoneManager.getDefaultUri(type)
            "Chime" -> {
                val manager = RingtoneManager(context)
                manager.setType(type)
                val cursor: Cursor? = manager.cursor
                if (cursor != null && cursor.moveToFirst()) {
                    // After moveToFirst, moveToNext puts the cursor at position 1, which is the
                    // second entry.
                    val second = if (cursor.moveToNext()) manager.getRingtoneUri(cursor.position)
                    else {
                        cursor.moveToFirst()
                        manager.getRingtoneUri(0)
                    }
                    second ?: RingtoneManager.getDefaultUri(type)
                } else {
                    RingtoneManager.getDefaultUri(type)
                }
            }
            else -> RingtoneManager.getDefaultUri(type)
        }
    }

    /**
     * Each array alternates wait and vibrate durations in milliseconds, starting with a zero wait.
     */
    private fun vibratePattern(mode: String): LongArray? {
        return when (mode) {
            "Short" -> longArrayOf(0, 120)
            "Long" -> longArrayOf(0, 80, 80, 400)
            "Off" -> longArrayOf(0)
            else -> null
        }
    }

    /**
     * Same as ensureChannels, under a second name.
     */
    fun ensureChannel(context: Context) = ensureChannels(context)

    fun hasNotificationPermission(context: Context): Boolean {
        // Below API 33 there is no runtime POST_NOTIFICATIONS permission, so posting is treated as
        // allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
    }

    /** True while the given conversation is open on screen. */
    fun shouldSuppressForegroundChatTray(conversationUuid: String?): Boolean =
        OpenChatTracker.isOpen(conversationUuid)

    /** True when no FCM token is stored or the last registration is older than FCM_REREGISTER_AFTER_MS. */
    fun needsReregister(tokenStore: TokenStore): Boolean {
        // A missing token or a zero timestamp forces registration; otherwise it is forced once six
        // hours have passed since the last successful post.
        if (tokenStore.fcmToken.isNullOrBlank()) return true
        val last = tokenStore.lastFcmRegisteredAtMs
        if (last <= 0L) return true
        return System.currentTimeMillis() - last > FCM_REREGISTER_AFTER_MS
    }

    /**
     * Requires a stored login token. force bypasses the failure cooldown and the freshness check,
     * but never the in-flight guard.
     */
    fun registerIfLoggedIn(
        context: Context,
        api: MessengerApi,
        tokenStore: TokenStore,
        force: Boolean = false,
    ) {
        if (tokenStore.token.isNullOrBlank()) return
        ensureChannels(context)

        val now = System.currentTimeMillis()
        // The check and the set of registerInFlight happen under one lock, so two concurrent
        // callers cannot both start a loop.
        synchronized(this) {
            if (registerInFlight) {
                Log.d(TAG, "FCM register skip — already in flight")
                return
            }
            if (!force && lastFailAtMs > 0L && now - lastFailAtMs < FAIL_COOLDOWN_MS) {
                Log.w(TAG, "FCM register skip — cooldown ${FAIL_COOLDOWN_MS}ms after ${lastFailReason ?: "fail"}")
                return
            }
            registerInFlight = true
        }

        // Each call starts a new IO scope that is not tied to any lifecycle, so the loop keeps
        // running until it succeeds or exhausts its attempts.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                var lastErr: Throwable? = null
                for (attempt in 0 until REGISTER_MAX_ATTEMPTS) {
                    // false means this attempt did not register; a thrown error is kept in lastErr
                    val ok = runCatching {
                        // An uninitialised Firebase counts as a failed attempt without an
                        // exception, so lastErr is not updated and the shorter non-retryable delay
                        // applies.
                        if (FirebaseApp.getApps(context).isEmpty()) {
                            Log.e(TAG, "Firebase not initialized — FCM token missing (calls will not ring BG)")
                            return@runCatching false
                        }
                        // A failure to enable auto-init is ignored; fetching the token decides
                        // this attempt.
                        runCatching { FirebaseMessaging.getInstance().setAutoInitEnabled(true) }
                        val prev = tokenStore.fcmToken
                        val token = FirebaseMessaging.getInstance().token.await()
                        if (token.isBlank()) {
                            Log.w(TAG, "FCM token blank attempt=${attempt + 1}")
                            return@runCatching false
                        }
                        tokenStore.fcmToken = token
                        val changed = prev.isNullOrBlank() || prev != token
                        val last = tokenStore.lastFcmRegisteredAtMs
                        val stale = last <= 0L || System.currentTimeMillis() - last > FCM_REREGISTER_AFTER_MS
                        // After a failed attempt, any later successful fetch always posts, even if
                        // the token looks fresh.
                        val shouldPost = force || changed || stale || attempt > 0
                        if (shouldPost) {
                            val reg = api.registerDevice(
                                DeviceBody(token = token, platform = "android", deviceName = Build.MODEL),
                            )
                            // The timestamp advances only after registerDevice returns without
                            // throwing.
                            tokenStore.lastFcmRegisteredAtMs = System.currentTimeMillis()
                            // Only a non-blank note replaces the stored one, so an empty reply
                            // keeps the previous note.
                            reg.pushHonesty?.note?.takeIf { it.isNotBlank() }?.let {
                                tokenStore.pushHonestyNote = it
                            }
                            Log.i(
                                TAG,
                                "FCM token registered force=$force changed=$changed stale=$stale attempt=${attempt + 1} prefix=${token.take(12)}…",
                            )
                        } else {
                            Log.d(TAG, "FCM register skip — token fresh")
                        }
                        true
                    }.getOrElse {
                        lastErr = it
                        false
                    }
                    if (ok) {
                        lastFailAtMs = 0L
                        lastFailReason = null
                        return@launch
                    }
                    // Retryability is decided by a case-insensitive match on the error message.
                    val msg = lastErr?.message.orEmpty()
                    val retryable = msg.contains("SERVICE_NOT_AVAILABLE", true) ||
                        msg.contains("SERVICE_MISSING", true) ||
                        msg.contains("NETWORK", true)
                    if (attempt < REGISTER_MAX_ATTEMPTS - 1) {
                        // Retryable delays are 2,400, 7,200, 14,400 and 24,000 ms; other delays
                        // are 1,200, 2,400, 3,600 and 4,800 ms.
                        val delayMs = if (retryable) {
                            REGISTER_BASE_DELAY_MS * (attempt + 1) * (attempt + 2)
                        } else {
                            REGISTER_BASE_DELAY_MS * (attempt + 1)
                        }
                        Log.w(TAG, "FCM register retry attempt=${attempt + 1} delayMs=$delayMs err=${lastErr?.message}")
                        delay(delayMs)
                    }
                }
                // Clearing the timestamp makes needsReregister return true, and recording the
                // failure time starts the 90-second cooldown.
                tokenStore.lastFcmRegisteredAtMs = 0L
                lastFailAtMs = System.currentTimeMillis()
                lastFailReason = lastErr?.message
                Log.w(TAG, "FCM register failed after $REGISTER_MAX_ATTEMPTS tries: ${lastErr?.message}")
            } finally {
                // Runs on success, exhaustion, exception or cancellation, so the guard is always
                // released.
                registerInFlight = false
            }
        }
    }

    /**
     * Does nothing when no FCM token is stored. The local token is cleared even if the server call
     * fails, because that failure is swallowed.
     */
    fun unregister(api: MessengerApi, tokenStore: TokenStore) {
        val token = tokenStore.fcmToken ?: return
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { api.unregisterDevice(DeviceBody(token = token)) }
            tokenStore.fcmToken = null
        }
    }
}

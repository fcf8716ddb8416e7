/*
 * Keeps the messenger's local user settings as typed properties over one private SharedPreferences
 * file named "messenger_settings". Each getter reads its key with a built-in default, so a key
 * never written reads as that default. Each setter writes through edit().apply(), which updates
 * the in-memory values at once and saves to disk in the background. Some setters clamp, snap or
 * whitelist a value before storing it, and several getters repeat that step. App-lock values go
 * through a lazily built AppLockSecureStore instead, and two reset methods rewrite groups of
 * settings one key at a time.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

/**
 * User settings persisted locally (SharedPreferences "messenger_settings").
 */
class SettingsPrefs(context: Context) {
    // Normalize to the application context so every caller shares the same backing store.
    private val appContext: Context = context.applicationContext ?: context
    /**
     * Android hands back the same SharedPreferences object for the same file name within a
     * process, so a value written through one SettingsPrefs instance is visible to every other
     * instance at once. MODE_PRIVATE limits the file to this app.
     */
    private val prefs = appContext.getSharedPreferences("messenger_settings", Context.MODE_PRIVATE)

    // App lock toggle and timeout live in AppLockSecureStore, not in these prefs.
    private val appLockStore by lazy { AppLockSecureStore(appContext) }
    /**
     * Reads and writes go straight to AppLockSecureStore. The store is built on the first access
     * of either app-lock property, not when SettingsPrefs is constructed.
     */
    var appLockEnabled: Boolean
        get() = appLockStore.enabled
        set(v) { appLockStore.enabled = v }
    /**
     * The timeout passes through AppLockPolicy.normalizeTimeout on both read and write. A value
     * the store already held before that policy applied still comes back in normalized form.
     */
    var appLockTimeoutSeconds: Int
        get() = AppLockPolicy.normalizeTimeout(appLockStore.timeoutSeconds)
        set(v) { appLockStore.timeoutSeconds = AppLockPolicy.normalizeTimeout(v) }

    // Privacy
    var lastSeenAudience: String
        get() = prefs.getString(KEY_LAST_SEEN, "everyone") ?: "everyone"
        set(v) = prefs.edit().putString(KEY_LAST_SEEN, v).apply()
    /**
     * The audience properties store any string as given, with no check against a fixed set. A
     * value unknown to the screens that read it is kept unchanged.
     */
    var profilePhotoAudience: String
        get() = prefs.getString(KEY_PHOTO, "everyone") ?: "everyone"
        set(v) = prefs.edit().putString(KEY_PHOTO, v).apply()
    var aboutAudience: String
        get() = prefs.getString(KEY_ABOUT, "everyone") ?: "everyone"
        set(v) = prefs.edit().putString(KEY_ABOUT, v).apply()
    /**
     * Unlike the other audience settings, the status audience defaults to "contacts" rather than
     * "everyone".
     */
    var statusAudience: String
        get() = prefs.getString(KEY_STATUS_AUD, "contacts") ?: "contacts"
        set(v) = prefs.edit().putString(KEY_STATUS_AUD, v).apply()
    var groupsAudience: String
        get() = prefs.getString(KEY_GROUPS, "everyone") ?: "everyone"
        set(v) = prefs.edit().putString(KEY_GROUPS, v).apply()
    /**
     * Read receipts are on until the user turns them off, because the getter's default is true.
     */
    var readReceipts: Boolean
        get() = prefs.getBoolean(KEY_READ_RECEIPTS, true)
        set(v) = prefs.edit().putBoolean(KEY_READ_RECEIPTS, v).apply()

    // Notifications
    var conversationTones: Boolean
        get() = prefs.getBoolean(KEY_CONV_TONES, true)
        set(v) = prefs.edit().putBoolean(KEY_CONV_TONES, v).apply()
    /**
     * Every notification toggle up to callFullScreenPopup defaults to true except
     * silenceUnknownCallers. A fresh install therefore starts with all of them enabled.
     */
    var reminders: Boolean
        get() = prefs.getBoolean(KEY_REMINDERS, true)
        set(v) = prefs.edit().putBoolean(KEY_REMINDERS, v).apply()
    /** High-priority chat messages. */
    var highPriorityMessages: Boolean
        get() = prefs.getBoolean(KEY_HP_MSG, true)
        set(v) = prefs.edit().putBoolean(KEY_HP_MSG, v).apply()
    /** Show reaction notifications. */
    var reactionNotifications: Boolean
        get() = prefs.getBoolean(KEY_REACT_NOTIF, true)
        set(v) = prefs.edit().putBoolean(KEY_REACT_NOTIF, v).apply()
    /** High-priority status notifications. */
    var highPriorityStatus: Boolean
        get() = prefs.getBoolean(KEY_HP_STATUS, true)
        set(v) = prefs.edit().putBoolean(KEY_HP_STATUS, v).apply()
    /** Notify when someone reacts to your status. */
    var statusReactions: Boolean
        get() = prefs.getBoolean(KEY_STATUS_REACT, true)
        set(v) = prefs.edit().putBoolean(KEY_STATUS_REACT, v).apply()
    /**
     * The tone names are stored as free strings and default to the label "Default". Nothing in
     * this class checks them.
     */
    var messageTone: String
        get() = prefs.getString(KEY_MSG_TONE, "Default") ?: "Default"
        set(v) = prefs.edit().putString(KEY_MSG_TONE, v).apply()
    /**
     * callRingtone and callVibrateMode are also rewritten by resetCallVideoDefaults, so a change
     * to their defaults here must be matched there.
     */
    var callRingtone: String
        get() = prefs.getString(KEY_CALL_RING, "Default") ?: "Default"
        set(v) = prefs.edit().putString(KEY_CALL_RING, v).apply()
    /** Falls back to [vibrateMode] until set explicitly. */
    var callVibrateMode: String
        get() = prefs.getString(KEY_CALL_VIBRATE, null) ?: vibrateMode
        set(v) = prefs.edit().putString(KEY_CALL_VIBRATE, v).apply()
    /** Silence calls from unknown callers. Default off. */
    var silenceUnknownCallers: Boolean
        get() = prefs.getBoolean(KEY_SILENCE_UNKNOWN, false)
        set(v) = prefs.edit().putBoolean(KEY_SILENCE_UNKNOWN, v).apply()
    /** Full-screen incoming-call popup. Default ON. */
    var callFullScreenPopup: Boolean
        get() = prefs.getBoolean(KEY_CALL_FSI, true)
        set(v) = prefs.edit().putBoolean(KEY_CALL_FSI, v).apply()
    /** One-shot per install: the "make calls reliable" prompt has been shown. */
    var promptedCallReliability: Boolean
        get() = prefs.getBoolean(KEY_CALL_RELIABILITY_PROMPT, false)
        set(v) = prefs.edit().putBoolean(KEY_CALL_RELIABILITY_PROMPT, v).apply()
    /** One-shot per install: the call-readiness wizard has been completed. */
    var callReadinessWizardDone: Boolean
        get() = prefs.getBoolean(KEY_CALL_READINESS_DONE, false)
        set(v) = prefs.edit().putBoolean(KEY_CALL_READINESS_DONE, v).apply()
    /** One-shot per install: the Xiaomi autostart prompt has been acknowledged. */
    var xiaomiAutostartAcked: Boolean
        get() = prefs.getBoolean(KEY_XIAOMI_AUTOSTART_ACK, false)
        set(v) = prefs.edit().putBoolean(KEY_XIAOMI_AUTOSTART_ACK, v).apply()
    /** One-shot ack: the full-screen-intent prompt has been acknowledged. */
    var fsiAcked: Boolean
        get() = prefs.getBoolean(KEY_FSI_ACK, false)
        set(v) = prefs.edit().putBoolean(KEY_FSI_ACK, v).apply()

    // Chats
    var vibrateMode: String
        get() = prefs.getString(KEY_VIBRATE, "Default") ?: "Default"
        set(v) = prefs.edit().putString(KEY_VIBRATE, v).apply()
    /**
     * enterIsSend is off by default, so Enter inserts a line unless the user opts in.
     */
    var enterIsSend: Boolean
        get() = prefs.getBoolean(KEY_ENTER_SEND, false)
        set(v) = prefs.edit().putBoolean(KEY_ENTER_SEND, v).apply()
    var mediaVisibility: Boolean
        get() = prefs.getBoolean(KEY_MEDIA_VIS, true)
        set(v) = prefs.edit().putBoolean(KEY_MEDIA_VIS, v).apply()
    /**
     * fontSize is a free string defaulting to "Medium". An unrecognised stored value is returned
     * as is for the caller to handle.
     */
    var fontSize: String
        get() = prefs.getString(KEY_FONT, "Medium") ?: "Medium"
        set(v) = prefs.edit().putString(KEY_FONT, v).apply()
    /**
     * The two archive toggles are independent keys, and both default to false.
     */
    var keepChatsArchived: Boolean
        get() = prefs.getBoolean(KEY_KEEP_ARCHIVED, false)
        set(v) = prefs.edit().putBoolean(KEY_KEEP_ARCHIVED, v).apply()
    var autoArchiveMutedChats: Boolean
        get() = prefs.getBoolean(KEY_AUTO_ARCHIVE_MUTED, false)
        set(v) = prefs.edit().putBoolean(KEY_AUTO_ARCHIVE_MUTED, v).apply()

    /**
     * Chosen app UI language. Default "device" (follow the OS language).
     */
    var appLanguage: String
        get() = prefs.getString(KEY_LANG, "device") ?: "device"
        set(v) = prefs.edit().putString(KEY_LANG, v).apply()

    /** Whether the day-one guide has been completed. Default off. */
    var day1GuideDone: Boolean
        get() = prefs.getBoolean(KEY_DAY1_GUIDE, false)
        set(v) = prefs.edit().putBoolean(KEY_DAY1_GUIDE, v).apply()
    /** What the user is interested in during the day-one guide. Default "services". */
    var day1Interest: String
        get() = prefs.getString(KEY_DAY1_INTEREST, "services") ?: "services"
        set(v) = prefs.edit().putString(KEY_DAY1_INTEREST, v).apply()
    /** Role chosen during the day-one guide. Default "browse". */
    var day1Role: String
        get() = prefs.getString(KEY_DAY1_ROLE, "browse") ?: "browse"
        set(v) = prefs.edit().putString(KEY_DAY1_ROLE, v).apply()

    /**
     * lessDataForCalls is written by both resetCallVideoDefaults and resetMediaNetworkDefaults, so
     * either reset turns it off.
     */
    var lessDataForCalls: Boolean
        get() = prefs.getBoolean(KEY_LESS_DATA, false)
        set(v) = prefs.edit().putBoolean(KEY_LESS_DATA, v).apply()
    /**
     * The camera, speaker, audio-processing and call-screen options below each have a default that
     * must match the value assigned in resetCallVideoDefaults. Otherwise a reset would leave a
     * different state than a fresh install.
     */
    var videoStartCameraOn: Boolean
        get() = prefs.getBoolean(KEY_VIDEO_START_CAM, true)
        set(v) = prefs.edit().putBoolean(KEY_VIDEO_START_CAM, v).apply()
    var preferFrontCamera: Boolean
        get() = prefs.getBoolean(KEY_PREFER_FRONT_CAM, true)
        set(v) = prefs.edit().putBoolean(KEY_PREFER_FRONT_CAM, v).apply()
    var preferSpeakerOnVideo: Boolean
        get() = prefs.getBoolean(KEY_SPEAKER_VIDEO, true)
        set(v) = prefs.edit().putBoolean(KEY_SPEAKER_VIDEO, v).apply()
    var preferSpeakerOnAudio: Boolean
        get() = prefs.getBoolean(KEY_SPEAKER_AUDIO, false)
        set(v) = prefs.edit().putBoolean(KEY_SPEAKER_AUDIO, v).apply()
    var noiseSuppressionDefault: Boolean
        get() = prefs.getBoolean(KEY_NOISE_DEFAULT, true)
        set(v) = prefs.edit().putBoolean(KEY_NOISE_DEFAULT, v).apply()
    var echoCancellationDefault: Boolean
        get() = prefs.getBoolean(KEY_ECHO_DEFAULT, true)
        set(v) = prefs.edit().putBoolean(KEY_ECHO_DEFAULT, v).apply()
    var endCallWithPowerButton: Boolean
        get() = prefs.getBoolean(KEY_END_POWER, false)
        set(v) = prefs.edit().putBoolean(KEY_END_POWER, v).apply()
    var disableProximitySensor: Boolean
        get() = prefs.getBoolean(KEY_NO_PROXIMITY, false)
        set(v) = prefs.edit().putBoolean(KEY_NO_PROXIMITY, v).apply()
    var preferBluetoothHeadset: Boolean
        get() = prefs.getBoolean(KEY_PREFER_BT, false)
        set(v) = prefs.edit().putBoolean(KEY_PREFER_BT, v).apply()
    var confirmBeforeOutgoingCall: Boolean
        get() = prefs.getBoolean(KEY_CONFIRM_CALL, false)
        set(v) = prefs.edit().putBoolean(KEY_CONFIRM_CALL, v).apply()
    var hideCallDuration: Boolean
        get() = prefs.getBoolean(KEY_HIDE_CALL_DUR, false)
        set(v) = prefs.edit().putBoolean(KEY_HIDE_CALL_DUR, v).apply()

    /** Restore all Call / Video settings to defaults. */
    fun resetCallVideoDefaults() {
        // Each assignment in this reset is its own edit and apply, so the reset is not atomic. A
        // listener on the preferences file sees one change per key rather than a single batch.
        lessDataForCalls = false
        videoStartCameraOn = true
        preferFrontCamera = true
        preferSpeakerOnVideo = true
        preferSpeakerOnAudio = false
        noiseSuppressionDefault = true
        echoCancellationDefault = true
        // silenceUnknownCallers and callFullScreenPopup are declared among the notification
        // settings but are still reset here. The one-shot prompt flags such as
        // promptedCallReliability are left untouched.
        silenceUnknownCallers = false
        callFullScreenPopup = true
        endCallWithPowerButton = false
        disableProximitySensor = false
        preferBluetoothHeadset = false
        confirmBeforeOutgoingCall = false
        hideCallDuration = false
        callRingtone = "Default"
        // Assigning "Default" stores an explicit value under the call-vibrate key. After a reset,
        // callVibrateMode no longer falls back to vibrateMode, and later changes to vibrateMode
        // stop affecting calls.
        callVibrateMode = "Default"
    }

    /**
     * Both the stored value and the "Auto" default go through MediaUploadQuality.normalize on read
     * and write. A value written before that normalization existed still reads back in normalized
     * form.
     */
    var mediaUploadQuality: String
        get() = MediaUploadQuality.normalize(prefs.getString(KEY_UPLOAD_Q, "Auto") ?: "Auto")
        set(v) = prefs.edit().putString(KEY_UPLOAD_Q, MediaUploadQuality.normalize(v)).apply()

    // Media auto-download setting per network type.
    var autoDlMobile: String
        get() = prefs.getString(KEY_ADL_MOBILE, "Photos") ?: "Photos"
        set(v) = prefs.edit().putString(KEY_ADL_MOBILE, v).apply()
    /**
     * The auto-download defaults rise with the network type: "Photos" on mobile, "All media" on
     * Wi-Fi and "No media" when roaming. They match the values in resetMediaNetworkDefaults.
     */
    var autoDlWifi: String
        get() = prefs.getString(KEY_ADL_WIFI, "All media") ?: "All media"
        set(v) = prefs.edit().putString(KEY_ADL_WIFI, v).apply()
    /**
     * The roaming default blocks all automatic downloads until the user chooses otherwise.
     */
    var autoDlRoaming: String
        get() = prefs.getString(KEY_ADL_ROAM, "No media") ?: "No media"
        set(v) = prefs.edit().putString(KEY_ADL_ROAM, v).apply()
    /**
     * The value is clamped to 0 through 3650 on both read and write. For example, 5000 is stored
     * and read as 3650, and -3 becomes 0. The default is 0.
     */
    var mediaRetentionDays: Int
        get() = prefs.getInt(KEY_MEDIA_RETENTION_DAYS, 0).coerceIn(0, 3650)
        set(v) = prefs.edit().putInt(KEY_MEDIA_RETENTION_DAYS, v.coerceIn(0, 3650)).apply()

    /**
     * The setter raises negative timestamps to 0, while the getter returns whatever is stored. The
     * default is 0 when no prune has been recorded.
     */
    var mediaRetentionLastPruneAtMs: Long
        get() = prefs.getLong(KEY_MEDIA_RETENTION_PRUNE_AT, 0L)
        set(v) = prefs.edit().putLong(KEY_MEDIA_RETENTION_PRUNE_AT, v.coerceAtLeast(0L)).apply()

    /** Restore all Network / Media settings to defaults. */
    fun resetMediaNetworkDefaults() {
        // This reset covers the upload quality and the three auto-download choices. It does not
        // touch mediaRetentionDays or the last-prune time.
        lessDataForCalls = false
        // Writing "Auto" goes through the same normalize call as any other value assigned to
        // mediaUploadQuality.
        mediaUploadQuality = "Auto"
        autoDlMobile = "Photos"
        autoDlWifi = "All media"
        autoDlRoaming = "No media"
    }

    // Accessibility, location and updates ────────────
    /** Increase UI contrast. Default off. */
    var increaseContrast: Boolean
        get() = prefs.getBoolean(KEY_CONTRAST, false)
        set(v) = prefs.edit().putBoolean(KEY_CONTRAST, v).apply()
    /** Autoplay animations. Default on. */
    var autoplayAnimation: Boolean
        get() = prefs.getBoolean(KEY_ANIM, true)
        set(v) = prefs.edit().putBoolean(KEY_ANIM, v).apply()
    /** Automatically use the current location. Default off. */
    var autoUseCurrentLocation: Boolean
        get() = prefs.getBoolean(KEY_AUTO_GPS_LOCATION, false)
        set(v) = prefs.edit().putBoolean(KEY_AUTO_GPS_LOCATION, v).apply()
    /** Stores the home city a private profile chose in onboarding; null removes it. */
    fun saveHomeCity(city: String?) = prefs.edit().putString(KEY_HOME_CITY, city).apply()
    /** Install app updates automatically. Default on. */
    var autoUpdateApp: Boolean
        get() = prefs.getBoolean(KEY_AUTO_UPDATE, true)
        set(v) = prefs.edit().putBoolean(KEY_AUTO_UPDATE, v).apply()
    /** Allow updates over any network. Default off. */
    var updateAnyNetwork: Boolean
        get() = prefs.getBoolean(KEY_UPDATE_ANY, false)
        set(v) = prefs.edit().putBoolean(KEY_UPDATE_ANY, v).apply()
    /** Notify when an update is available. Default ON. */
    var notifyUpdateAvailable: Boolean
        get() = prefs.getBoolean(KEY_NOTIFY_UPDATE, true)
        set(v) = prefs.edit().putBoolean(KEY_NOTIFY_UPDATE, v).apply()
    /** Disappearing-messages DEFAULT for new chats, in seconds (0 = off). */
    var defaultDisappearingSeconds: Int
        get() = prefs.getInt(KEY_DEFAULT_DISAPPEAR, 0)
        set(v) = prefs.edit().putInt(KEY_DEFAULT_DISAPPEAR, v.coerceAtLeast(0)).apply()

    /** Chat-list ordering ("recent" | "unread" | "name"). Default "recent". */
    var chatListSort: String
        get() = prefs.getString(KEY_CHAT_LIST_SORT, "recent") ?: "recent"
        set(v) = prefs.edit().putString(KEY_CHAT_LIST_SORT, if (v == "unread" || v == "name") v else "recent").apply()

    // Per-conversation default-disappearing guard + one-time-per-chat tip. Keyed
    // per chat so the applied-flag and the tip never bleed across chats.
    fun markDisappearDefaultApplied(conversationUuid: String) =
        prefs.edit().putBoolean(disappearAppliedKey(conversationUuid), true).apply()

    /**
     * This flag is stored under a key built from the conversation id, so a chat's flag is
     * independent of every other chat. It reads false until markDisappearDefaultApplied runs for
     * that id.
     */
    fun wasDisappearDefaultApplied(conversationUuid: String): Boolean =
        prefs.getBoolean(disappearAppliedKey(conversationUuid), false)

    /**
     * Marking the tip dismissed writes true under that chat's tip key. Nothing in this class ever
     * sets it back to false.
     */
    fun markDisappearTipDismissed(conversationUuid: String) =
        prefs.edit().putBoolean(disappearTipKey(conversationUuid), true).apply()

    /**
     * A conversation never marked dismissed reads false, the default for a missing key.
     */
    fun wasDisappearTipDismissed(conversationUuid: String): Boolean =
        prefs.getBoolean(disappearTipKey(conversationUuid), false)

    /**
     * For an id "abc", this builds the key "disappear_applied_abc". These per-chat keys share the
     * file with the fixed keys below, and nothing in this class removes them, so there is one key
     * per chat that was marked.
     */
    private fun disappearAppliedKey(uuid: String) = "disappear_applied_$uuid"
    /**
     * The "disappear_tip_" prefix keeps tip keys apart from applied keys for the same conversation
     * id.
     */
    private fun disappearTipKey(uuid: String) = "disappear_tip_$uuid"
    /** Room notification mode. Default "mentions_only". */
    var roomNotifyMode: String
        get() = prefs.getString(KEY_ROOM_NOTIFY, "mentions_only") ?: "mentions_only"
        set(v) = prefs.edit().putString(KEY_ROOM_NOTIFY, v).apply()
    /** Who may send friend requests. Default "everyone". */
    var friendRequestsFrom: String
        get() = prefs.getString(KEY_FRIEND_REQUESTS, "everyone") ?: "everyone"
        set(v) = prefs.edit().putString(KEY_FRIEND_REQUESTS, v).apply()

    /** Show message previews in system notifications. Default on. */
    var showNotificationPreview: Boolean
        get() = prefs.getBoolean(KEY_NOTIF_PREVIEW, true)
        set(v) = prefs.edit().putBoolean(KEY_NOTIF_PREVIEW, v).apply()

    // ─── Backup ───────────────────────────────────────────
    // Metadata only — when the last backup ran and how big it was.
    var lastBackupAt: String?
        get() = prefs.getString(KEY_BACKUP_AT, null)
        set(v) = prefs.edit().putString(KEY_BACKUP_AT, v).apply()
    /**
     * The backup size is stored exactly as given, with no clamping, and reads 0 before any backup
     * has been recorded.
     */
    var lastBackupSizeBytes: Long
        get() = prefs.getLong(KEY_BACKUP_SIZE, 0L)
        set(v) = prefs.edit().putLong(KEY_BACKUP_SIZE, v).apply()
    /** "off" | "daily" | "weekly"; anything else is stored as "off". */
    var backupFrequency: String
        get() = prefs.getString(KEY_BACKUP_FREQ, "off") ?: "off"
        set(v) = prefs.edit().putString(
            KEY_BACKUP_FREQ,
            if (v in listOf("off", "daily", "weekly")) v else "off"
        ).apply()
    /** Include videos in backups. Default on. */
    var backupIncludeVideos: Boolean
        get() = prefs.getBoolean(KEY_BACKUP_VIDEOS, true)
        set(v) = prefs.edit().putBoolean(KEY_BACKUP_VIDEOS, v).apply()
    /** Playback multiplier for voice messages, snapped to
     *  0.5× / 1× / 1.5× / 2×. */
    var voicePlaybackSpeed: Float
        get() {
            // The stored float defaults to 1.0 and is snapped again on read. A value written
            // outside this setter still maps onto one of the four speeds.
            val v = prefs.getFloat(KEY_VOICE_SPEED, 1.0f)
            // The order of the checks matters because 2.0 must be tested before 1.5. For example,
            // 0.8 gives 1.0, 1.3 gives 1.5, 1.75 gives 2.0 and 3.0 gives 2.0. A negative or zero
            // value gives 0.5, and NaN fails every comparison and gives 1.0.
            return when {
                v <= 0.75f -> 0.5f
                v >= 1.75f -> 2.0f
                v >= 1.25f -> 1.5f
                else -> 1.0f
            }
        }
        set(v) = prefs.edit().putFloat(
            KEY_VOICE_SPEED,
            when {
                // The setter uses the same thresholds as the getter. A stored value written here
                // is therefore always exactly 0.5, 1.0, 1.5 or 2.0.
                v <= 0.75f -> 0.5f
                v >= 1.75f -> 2.0f
                v >= 1.25f -> 1.5f
                else -> 1.0f
            }
        ).apply()

    /** Most recently used reaction emojis — newest first, trimmed,
     *  de-duped, capped at 12, stored comma-joined. */
    var recentReactionEmojis: List<String>
        get() {
            // A missing key returns an empty list. A stored empty string splits into one blank
            // entry, which the filter below then drops.
            val raw = prefs.getString(KEY_RECENT_REACT, null) ?: return emptyList()
            // Each entry is trimmed, blanks are dropped, and only the first occurrence of each
            // emoji is kept before the cap. For example, " 👍,,❤️,👍" reads as [👍, ❤️]. An entry
            // containing a comma would come back as two entries.
            return raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(12)
        }
        set(v) {
            // The setter applies the same trim, de-duplication and cap of 12 before joining.
            // distinct keeps the first occurrence, so the list order given by the caller is
            // preserved.
            prefs.edit().putString(
                KEY_RECENT_REACT,
                v.map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(12).joinToString(",")
            ).apply()
        }

    /** Move [emoji] to the front of the recents list (de-duped, capped). */
    fun recordRecentReaction(emoji: String) {
        // The input is trimmed first so that " 👍" matches a stored "👍". A blank input leaves the
        // list unchanged.
        val e = emoji.trim()
        if (e.isEmpty()) return
        // Any older copy of the emoji is removed and it is placed in front. With recents [A, B,
        // C], recording B gives [B, A, C]. When 12 are already stored, adding a new emoji drops
        // the last one.
        val next = (listOf(e) + recentReactionEmojis.filter { it != e }).take(12)
        // This assignment runs through the setter, which cleans and caps the list again before it
        // is written.
        recentReactionEmojis = next
    }

    /** User-pinned favorite reaction stickers. Same storage shape as
     *  [recentReactionEmojis] (comma-joined, de-duped) but a separate list,
     *  capped at 16, newest-pinned first. */
    var favoriteReactionStickers: List<String>
        get() {
            // Favorites use their own key and a cap of 16 but the same split, trim and
            // de-duplication as the recents list. A missing key reads as empty.
            val raw = prefs.getString(KEY_FAV_REACT_STICKERS, null) ?: return emptyList()
            return raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(16)
        }
        set(v) {
            // The cap of 16 applied here is what drops an older favorite when a new one is pinned
            // onto a full list.
            prefs.edit().putString(
                KEY_FAV_REACT_STICKERS,
                v.map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(16).joinToString(",")
            ).apply()
        }

    /** Pin [emoji] as a favorite sticker if absent, or unpin it if present
     *  (de-duped, capped, newest first). Returns true when the emoji is now a
     *  favorite, false when it was just removed. */
    fun toggleFavoriteReactionSticker(emoji: String): Boolean {
        // A blank or all-whitespace input returns false without changing anything. A caller
        // therefore cannot tell it apart from an unpin.
        val e = emoji.trim()
        if (e.isEmpty()) return false
        val current = favoriteReactionStickers
        // The list is read once into current, and both branches build the new list from that
        // single read.
        return if (current.contains(e)) {
            // Unpinning removes the emoji wherever it sits, and the order of the remaining
            // favorites is kept.
            favoriteReactionStickers = current.filter { it != e }
            false
        } else {
            // The new favorite goes to the front. With 16 already pinned, the setter's cap drops
            // the last one, which was the oldest pinned.
            favoriteReactionStickers = (listOf(e) + current.filter { it != e })
            true
        }
    }

    /** Hide this user's own "Online" status. Default off. */
    var hideOnlineStatus: Boolean
        get() = prefs.getBoolean(KEY_HIDE_ONLINE, false)
        set(v) = prefs.edit().putBoolean(KEY_HIDE_ONLINE, v).apply()

    /** Hide other users' last-seen time on this device. Default off. */
    var hidePeerLastSeen: Boolean
        get() = prefs.getBoolean(KEY_HIDE_PEER_SEEN, false)
        set(v) = prefs.edit().putBoolean(KEY_HIDE_PEER_SEEN, v).apply()

    /** App appearance: "system" (follow OS), "light", or "dark". */
    var themeMode: String
        get() = prefs.getString(KEY_THEME_MODE, "system") ?: "system"
        set(v) = prefs.edit().putString(KEY_THEME_MODE, if (v == "light" || v == "dark") v else "system").apply()

    /**
     * These strings are the names under which values are stored on disk. Renaming one makes the
     * existing value unreachable, so its property falls back to its default. A new key must also
     * not begin with the per-chat prefixes "disappear_applied_" or "disappear_tip_".
     */
    companion object {
        private const val KEY_LAST_SEEN = "last_seen"
        private const val KEY_PHOTO = "photo_aud"
        private const val KEY_ABOUT = "about_aud"
        private const val KEY_STATUS_AUD = "status_aud"
        private const val KEY_GROUPS = "groups_aud"
        private const val KEY_READ_RECEIPTS = "read_receipts"
        private const val KEY_CONV_TONES = "conv_tones"
        private const val KEY_REMINDERS = "reminders"
        private const val KEY_HP_MSG = "hp_msg"
        private const val KEY_REACT_NOTIF = "react_notif"
        private const val KEY_HP_STATUS = "hp_status"
        private const val KEY_STATUS_REACT = "status_react"
        private const val KEY_MSG_TONE = "msg_tone"
        private const val KEY_CALL_RING = "call_ring"
        private const val KEY_CALL_VIBRATE = "call_vibrate"
        private const val KEY_SILENCE_UNKNOWN = "silence_unknown_callers"
        private const val KEY_CALL_FSI = "call_fullscreen_popup"
        private const val KEY_CALL_RELIABILITY_PROMPT = "call_reliability_prompt"
        private const val KEY_CALL_READINESS_DONE = "call_readiness_wizard_done"
        private const val KEY_XIAOMI_AUTOSTART_ACK = "xiaomi_autostart_acked"
        private const val KEY_FSI_ACK = "fsi_acked"
        private const val KEY_VIBRATE = "vibrate"
        private const val KEY_ENTER_SEND = "enter_send"
        private const val KEY_MEDIA_VIS = "media_vis"
        private const val KEY_FONT = "font_size"
        private const val KEY_KEEP_ARCHIVED = "keep_archived"
        private const val KEY_AUTO_ARCHIVE_MUTED = "auto_archive_muted"
        private const val KEY_LANG = "app_lang"
        private const val KEY_DAY1_GUIDE = "day1_guide_done"
        private const val KEY_DAY1_INTEREST = "day1_interest"
        private const val KEY_DAY1_ROLE = "day1_role"
        private const val KEY_DEFAULT_DISAPPEAR = "default_disappear_sec"
        private const val KEY_CHAT_LIST_SORT = "chat_list_sort"
        private const val KEY_LESS_DATA = "less_data_calls"
        private const val KEY_VIDEO_START_CAM = "video_start_camera_on"
        private const val KEY_PREFER_FRONT_CAM = "prefer_front_camera"
        private const val KEY_SPEAKER_VIDEO = "prefer_speaker_video"
        private const val KEY_SPEAKER_AUDIO = "prefer_speaker_audio"
        private const val KEY_NOISE_DEFAULT = "noise_suppression_default"
        private const val KEY_ECHO_DEFAULT = "echo_cancellation_default"
        private const val KEY_END_POWER = "end_call_power_button"
        private const val KEY_NO_PROXIMITY = "disable_proximity_sensor"
        private const val KEY_PREFER_BT = "prefer_bluetooth_headset"
        private const val KEY_CONFIRM_CALL = "confirm_before_outgoing_call"
        private const val KEY_HIDE_CALL_DUR = "hide_call_duration"
        private const val KEY_UPLOAD_Q = "upload_quality"
        private const val KEY_ADL_MOBILE = "adl_mobile"
        private const val KEY_ADL_WIFI = "adl_wifi"
        private const val KEY_ADL_ROAM = "adl_roam"
        private const val KEY_MEDIA_RETENTION_DAYS = "media_retention_days"
        private const val KEY_MEDIA_RETENTION_PRUNE_AT = "media_retention_last_prune_at"
        private const val KEY_BACKUP_AT = "backup_at"
        private const val KEY_BACKUP_SIZE = "backup_size"
        private const val KEY_BACKUP_FREQ = "backup_frequency"
        private const val KEY_BACKUP_VIDEOS = "backup_include_videos"
        private const val KEY_VOICE_SPEED = "voice_playback_speed"
        private const val KEY_RECENT_REACT = "recent_reaction_emojis"
        private const val KEY_FAV_REACT_STICKERS = "favorite_reaction_stickers"
        private const val KEY_HIDE_ONLINE = "hide_online_status"
        private const val KEY_HIDE_PEER_SEEN = "hide_peer_last_seen"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_CONTRAST = "contrast"
        private const val KEY_ANIM = "autoplay_anim"
        private const val KEY_AUTO_GPS_LOCATION = "auto_use_current_location"
        // saveHomeCity writes this key with putString. Passing null removes the key, and no getter
        // for it appears in this class.
        private const val KEY_HOME_CITY = "home_city"
        private const val KEY_AUTO_UPDATE = "auto_update"
        private const val KEY_UPDATE_ANY = "update_any_net"
        private const val KEY_NOTIFY_UPDATE = "notify_update"
        private const val KEY_ROOM_NOTIFY = "room_notify_mode"
        private const val KEY_FRIEND_REQUESTS = "friend_requests_from"
        private const val KEY_NOTIF_PREVIEW = "notif_preview"
    }
}

/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a sync, a call screen, a
 * dismissal or a chat notification. onMessageReceived checks the data payload's "type" and "kind"
 * keys in a fixed order: admin force sync, silent sync wake, call dismissal, incoming call, and
 * otherwise a chat or status message. Message pushes are filtered through the settings and the
 * per-chat, per-author and keyword mute stores before a tray entry is posted. Call pushes build a
 * high-priority notification and may also start the incoming call activity. The companion's call
 * notification id must match the id used when posting, so that dismissal can cancel it.
 */
package com.qualeno.messenger.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.R
import com.qualeno.messenger.call.CallTimingMetrics
import com.qualeno.messenger.call.IncomingCallActivity
import com.qualeno.messenger.call.IncomingCallAudio
import com.qualeno.messenger.call.IncomingCallInbox
import com.qualeno.messenger.call.OemCallReliability
import com.qualeno.messenger.crypto.SealedSenderPush
import com.qualeno.messenger.data.AwayGreetingStore
import com.qualeno.messenger.data.ChatMuteStore
import com.qualeno.messenger.data.ChatToneStore
import com.qualeno.messenger.data.KnownCallersStore
import com.qualeno.messenger.data.MuteKeywordStore
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.api.DeviceBody
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles only session-dependent work through the app container; if the application is not a
 * MessengerApp, most steps fall back or skip quietly.
 */
class MessengerMessagingService : FirebaseMessagingService() {

    /**
     * The token is saved before the session check, so it is kept even when no user is logged in
     * and can be sent later.
     */
    override fun onNewToken(token: String) {
        val app = application as? MessengerApp ?: return
        app.container.tokenStore.fcmToken = token
        // Without a session token the server call would not be authorised, so registration waits
        // until a login exists.
        if (app.container.tokenStore.token.isNullOrBlank()) return
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                app.container.api.registerDevice(DeviceBody(token, "android", android.os.Build.MODEL))
                // Set only after registerDevice returns without throwing; a failed call leaves the
                // previous timestamp, and runCatching swallows the error.
                app.container.tokenStore.lastFcmRegisteredAtMs = System.currentTimeMillis()
            }
        }
    }

    /**
     * The branch order matters: a payload with type "messenger_call_dismiss" also contains "call",
     * so the dismiss check must run before the call detection or it would ring instead of closing
     * the call UI.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // Channels are created before anything is posted, because on Android 8+ a notification
        // posted to a missing channel is not shown.
        PushRegistrar.ensureChannels(this)
        val app = application as? MessengerApp
        // Without the app container a fresh SettingsPrefs is built, so the notification
        // preferences still apply.
        val prefs = app?.container?.settingsPrefs ?: SettingsPrefs(this)
        val type = message.data["type"] ?: ""
        val kind = message.data["kind"] ?: ""
        Log.i(
            TAG,
            "onMessageReceived type=$type kind=$kind notif=${message.notification != null} " +
                "data=${message.data.keys.joinToString()} prio=${message.priority} origPrio=${message.originalPriority}",
        )
        // "type" is compared exactly, but "kind" is compared ignoring case.
        if (type == "admin_force_sync" || kind.equals("admin_force_sync", true)) {
            handleAdminForceSync(message)
            return
        }
        // Silent wake pushes only trigger a hydrate and never post a notification.
        if (type == "sync_wake" || type == "bg_sync" || type == "data_wake_sync" || kind.equals("sync_wake", true)) {
            handleDataWakeSync(message)
            return
        }
        if (type == "messenger_call_dismiss" || type == "messenger_call_ended" || type == "messenger_call_cancel" ||
            kind.equals("call_dismiss", true)
        ) {
            // The call id is read from "call_uuid", falling back to "uuid" when that is missing or
            // blank; a blank result makes dismissIncomingCallUi return at once.
            dismissIncomingCallUi(this, message.data["call_uuid"].orEmpty().ifBlank { message.data["uuid"].orEmpty() })
            return
        }
        // Any type containing "call" counts unless it also names a non-ringing event. Example:
        // "video_call" rings, while "call_missed" and "callback_request" drop through to the
        // message path.
        val isCall = type == "messenger_call" || type == "incoming_call" || type.equals("call", true) ||
            kind.equals("incoming_call", true) ||
            (type.contains("call", true) &&
                !type.contains("callback", true) &&
                !type.contains("missed", true) &&
                !type.contains("dismiss", true) &&
                !type.contains("cancel", true) &&
                !type.contains("ended", true))
        if (isCall) {
            showCallNotification(message, prefs)
            return
        }
        // The conversation id comes from SealedSenderPush, so sealed pushes without a plain
        // conversation_uuid can still be routed.
        val messageUuid = message.data["message_uuid"]
        val conversationUuid = SealedSenderPush.conversationUuidForIntent(message.data)
        (application as? MessengerApp)?.let { nodeApp ->
            val token = nodeApp.container.tokenStore.token
            if (!token.isNullOrBlank()) {
                // Hydration runs for explicit wake flags, plain message types, or any push that
                // resolves to a conversation.
                if (message.data["sync_wake"] == "1" || type == "messenger_message" || !conversationUuid.isNullOrBlank()) {
                    Log.i(TAG, "WF-T21 data-wake hydrate conv=$conversationUuid msg=$messageUuid")
                    nodeApp.container.syncCoordinator.hydrateFromPush(conversationUuid)
                }
                // Delivery receipts are sent in the background; a failure is dropped, and the
                // notification below still shows.
                if (!messageUuid.isNullOrBlank()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        runCatching { nodeApp.container.chatRepository.markDelivered(messageUuid) }
                    }
                }
            }
        }
        // Reached with or without a session, so a logged-out device still shows the tray entry,
        // although it does no sync.
        showMessageNotification(message, prefs)
    }

    /**
     * Runs only with a session and then asks the sync coordinator to hydrate the resolved
     * conversation, which may be null; nothing is shown to the user.
     */
    private fun handleDataWakeSync(message: RemoteMessage) {
        val app = application as? MessengerApp
        val token = app?.container?.tokenStore?.token
        if (app == null || token.isNullOrBlank()) {
            Log.w(TAG, "sync_wake ignored — no session")
            return
        }
        val conversationUuid = SealedSenderPush.conversationUuidForIntent(message.data)
        Log.i(TAG, "WF-T21 sync_wake silent conv=$conversationUuid")
        // A null conversation id is passed through as is; the coordinator decides how to handle
        // it.
        app.container.syncCoordinator.hydrateFromPush(conversationUuid)
    }

    /**
     * The sync is started first; the follow-up status notification is best effort, and its failure
     * is only logged.
     */
    private fun handleAdminForceSync(message: RemoteMessage) {
        val app = application as? MessengerApp
        val token = app?.container?.tokenStore?.token
        if (app == null || token.isNullOrBlank()) {
            Log.w(TAG, "admin_force_sync ignored — no session")
            return
        }
        // The reason is used only for logging, with "admin_support" shown when it is blank.
        val reason = message.data["reason"].orEmpty()
        Log.i(TAG, "admin_force_sync received reason=${reason.ifBlank { "admin_support" }}")
        app.container.syncCoordinator.forceSyncFromAdminPush()
        runCatching {
            val channelId = PushRegistrar.messageChannelIdFor(app.container.settingsPrefs)
            // The fixed request code, together with FLAG_UPDATE_CURRENT, reuses one PendingIntent
            // across repeated admin pushes.
            val launch = PendingIntent.getActivity(
                this,
                ADMIN_SYNC_NOTIFY_ID,
                Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                },
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            val notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_chat)
                .setContentTitle("Account refreshed")
                .setContentText("Chats synced from support")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setAutoCancel(true)
                .setContentIntent(launch)
                .build()
            // The fixed id means a second admin sync replaces the earlier notice rather than
            // stacking.
            NotificationManagerCompat.from(this).notify(ADMIN_SYNC_NOTIFY_ID, notification)
        }.onFailure { Log.w(TAG, "admin_force_sync notify soft-fail: ${it.message}") }
    }

    /**
     * Applies a chain of early returns (reaction settings, author mute, keyword mute, chat mute,
     * per-chat disable, open-chat suppression) before building the notification, so any single
     * filter can drop the push.
     */
    private fun showMessageNotification(message: RemoteMessage, prefs: SettingsPrefs) {
        val type = (message.data["type"] ?: "").lowercase()
        val dataKind = (message.data["kind"] ?: "").lowercase()
        val isStatusPush = type.contains("status") || dataKind == "status" || dataKind == "status_update"
        // Status reactions are dropped only when the statusReactions setting is off; otherwise
        // they continue through the general reaction check below.
        if (type.contains("status_reaction") || dataKind == "status_reaction" ||
            (isStatusPush && (type.contains("reaction") || dataKind.contains("reaction")))
        ) {
            if (!prefs.statusReactions) return
        }
        if (isStatusPush) {
            // The first key holding a parseable number wins. For example, user_id "abc" with
            // author_id "42" checks author 42, and with no numeric id the author mute is skipped.
            val authorId = message.data["user_id"]?.toLongOrNull()
                ?: message.data["author_id"]?.toLongOrNull()
                ?: message.data["status_user_id"]?.toLongOrNull()
            if (authorId != null && StatusMuteStore(this).isMuted(authorId)) {
                return
            }
        }
        // The general reaction switch also covers status reactions that passed the earlier check.
        if (!prefs.reactionNotifications &&
            (type.contains("reaction") || type == "messenger_reaction" || dataKind == "reaction")
        ) {
            return
        }
        val title = message.notification?.title ?: message.data["title"] ?: "Messenger"
        val body = message.notification?.body ?: message.data["body"] ?: "New message"
        // Catches reaction pushes whose type does not say so, by looking for "reacted" in the
        // visible body.
        if (!prefs.reactionNotifications && body.contains("reacted", ignoreCase = true)) return
        // Keyword muting checks the raw title and body, before any sealed-sender rewriting.
        if (MuteKeywordStore(this).shouldMuteNotification(title, body)) return
        val sealedConversationUuid = SealedSenderPush.conversationUuidForIntent(message.data)
        val sealedType = SealedSenderPush.conversationTypeForIntent(message.data, "direct")

        // Runs before the chat mute checks below, so muted or disabled chats can still receive an
        // away or greeting reply.
        maybeBusinessAutoReply(message, sealedConversationUuid, sealedType)

        // Both per-chat checks are skipped when no conversation id resolved, so such pushes are
        // never muted per chat.
        if (!sealedConversationUuid.isNullOrBlank()) {
            val chatMuteStore = ChatMuteStore(this)
            if (chatMuteStore.isMuted(sealedConversationUuid)) return
        }
        val chatToneStore = ChatToneStore(this)
        if (!sealedConversationUuid.isNullOrBlank() && !chatToneStore.areNotificationsEnabled(sealedConversationUuid)) {
            return
        }
        // Skips the tray when the given conversation is the one currently open in the foreground
        // app.
        if (PushRegistrar.shouldSuppressForegroundChatTray(sealedConversationUuid)) {
            Log.i(TAG, "skip chat tray — open chat + app started conv=$sealedConversationUuid")
            return
        }
        // forceOpaque from the payload overrides the preview choice, both for the visibility and
        // for the expanded style below.
        val forceOpaque = SealedSenderPush.forceOpaque(message.data)
        val displayTitle = SealedSenderPush.displayTitle(title, message.data)
        val chatOverride = sealedConversationUuid?.let { chatToneStore.showPreviewOverride(it) }
        // A per-chat preview setting wins over the global one; null means the chat has none.
        val showPreview = chatOverride ?: prefs.showNotificationPreview
        val displayBody = SealedSenderPush.displayBody(body, showPreview, message.data)

        val openIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_CONVERSATION_UUID, sealedConversationUuid)
            putExtra(EXTRA_CONVERSATION_TYPE, sealedType)
            putExtra(EXTRA_CONVERSATION_TITLE, displayTitle)
        }
        // The request code is derived from the conversation, so each chat keeps its own open
        // intent. All pushes without a conversation share code 0, and FLAG_UPDATE_CURRENT
        // overwrites their extras with the latest one.
        val contentPending = PendingIntent.getActivity(
            this,
            sealedConversationUuid?.hashCode() ?: 0,
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // The channel is resolved per conversation, so the channel's own sound and importance
        // settings apply to each chat.
        val messageChannelId = PushRegistrar.resolveMessageChannel(this, prefs, sealedConversationUuid)

        val override = sealedConversationUuid?.let { chatToneStore.get(it) }
        if (override == null) prefs.messageTone

        // Status and chat pushes have separate high-priority switches; this priority only takes
        // effect below Android 8, where channels do not set importance.
        val priority = if (isStatusPush) {
            if (prefs.highPriorityStatus) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT
        } else {
            if (prefs.highPriorityMessages) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT
        }

        val builder = NotificationCompat.Builder(this, messageChannelId)
            .setSmallIcon(R.drawable.ic_stat_chat)
            .setContentTitle(displayTitle)
            .setContentText(displayBody)
            .setAutoCancel(true)
            .setPriority(priority)
            .setVisibility(
                if (showPreview && !forceOpaque) NotificationCompat.VISIBILITY_PRIVATE
                else NotificationCompat.VISIBILITY_SECRET,
            )
            .setContentIntent(contentPending)
            .apply {
                // When previews are hidden, a generic public version is attached for the lock
                // screen, so neither the sender nor the text appears there.
                if (showPreview && !forceOpaque) {
                    setStyle(NotificationCompat.BigTextStyle().bigText(displayBody))
                } else {
                    setPublicVersion(
                        NotificationCompat.Builder(this@MessengerMessagingService, messageChannelId)
                            .setSmallIcon(R.drawable.ic_stat_chat)
                            .setContentTitle("Messenger")
                            .setContentText("New message")
                            .setContentIntent(contentPending)
                            .build(),
                    )
                }
            }

        // One tray entry per conversation: a new push replaces the old one. Without a conversation
        // the body's hash is used, so two identical bodies collapse into one entry.
        val notificationId = (sealedConversationUuid ?: displayBody).hashCode()
        // Quick actions are offered only for real chats with previews shown, never for status
        // pushes.
        if (!sealedConversationUuid.isNullOrBlank() && showPreview && !isStatusPush) {
            val markReadIntent = Intent(this, MessageActionReceiver::class.java).apply {
                action = "com.qualeno.messenger.MARK_READ"
                putExtra("conversation_uuid", sealedConversationUuid)
                putExtra("notification_id", notificationId)
            }
            // XORing the notification id with different constants gives mark-read and reply
            // distinct request codes, so FLAG_UPDATE_CURRENT on one does not replace the other's
            // intent.
            val markReadPending = PendingIntent.getBroadcast(
                this,
                notificationId xor 0xB,
                markReadIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            builder.addAction(
                android.R.drawable.ic_menu_view,
                "Mark as read",
                markReadPending,
            )

            // The typed reply is returned in the broadcast's results under this key, and
            // MessageActionReceiver must read the same key.
            val remoteInput = RemoteInput.Builder("messenger_reply_text")
                .setLabel("Reply")
                .build()
            val replyIntent = Intent(this, MessageActionReceiver::class.java).apply {
                action = "com.qualeno.messenger.REPLY_MESSAGE"
                putExtra("conversation_uuid", sealedConversationUuid)
                putExtra("notification_id", notificationId)
            }
            // The reply intent must be FLAG_MUTABLE, because the system fills in the RemoteInput
            // text when it fires; an immutable one would arrive without the reply.
            val replyPending = PendingIntent.getBroadcast(
                this,
                notificationId xor 0xD,
                replyIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            builder.addAction(
                NotificationCompat.Action.Builder(android.R.drawable.ic_menu_send, "Reply", replyPending)
                    .addRemoteInput(remoteInput)
                    .build(),
            )
        }

        NotificationManagerCompat.from(this).notify(
            notificationId,
            builder.build(),
        )
    }

    /**
     * Builds the ringing notification and then decides where the call UI appears: only the in-app
     * inbox when the main UI is interactive, nothing when another screen already owns the call, or
     * otherwise a full-screen activity launch.
     */
    private fun showCallNotification(message: RemoteMessage, prefs: SettingsPrefs) {
        val callUuid = message.data["call_uuid"].orEmpty().ifBlank { message.data["uuid"].orEmpty() }
        val mediaMode = message.data["media_mode"] ?: "audio"
        val roomMode = message.data["room_mode"] ?: "p2p"
        val conversationUuidPush = message.data["conversation_uuid"].orEmpty()
        val dataType = message.data["type"]
        val dataKind = message.data["kind"]
        Log.i(TAG, "incoming call push uuid=$callUuid mode=$mediaMode type=$dataType kind=$dataKind conv=$conversationUuidPush")
        // Every notification id and request code below is derived from the call id, so a blank id
        // is rejected up front.
        if (callUuid.isBlank()) {
            Log.w(TAG, "incoming call push ignored — blank call_uuid")
            return
        }
        // Recorded only once the push is accepted as a valid call.
        CallTimingMetrics.markPushReceived(callUuid)
        // The caller name uses the first present of the notification title, "title" and
        // "caller_name", then a generic label.
        val caller = message.notification?.title
            ?: message.data["title"]
            ?: message.data["caller_name"]
            ?: "Incoming call"
        val body = message.notification?.body ?: message.data["body"] ?: "Tap to answer"
        // As with status authors, the first numeric id found among the three keys is used; null is
        // passed to isKnown when none parses.
        val callerUserId = message.data["caller_id"]?.toLongOrNull()
            ?: message.data["from_user_id"]?.toLongOrNull()
            ?: message.data["peer_user_id"]?.toLongOrNull()
        val knownCallers = KnownCallersStore(this)
        val callerKnown = knownCallers.isKnown(callerUserId)
        // Silencing applies only when the setting is on and the caller is not in the known callers
        // store.
        val silenceUnknown = prefs.silenceUnknownCallers && !callerKnown
        // The app counts as open only if its main UI is interactive and no overlay for this call
        // is already showing.
        val appOpenForReliability = com.qualeno.messenger.AppForeground.isMainUiInteractive() &&
            !com.qualeno.messenger.call.IncomingCallInbox.isOverlayShowing(callUuid)
        // Silent either by the chosen ringtone name or because an unknown caller is being
        // silenced.
        val effectiveSilent = prefs.callRingtone == "Silent" || silenceUnknown

        // The same intent backs the full-screen intent, the tap action and the direct activity
        // launch at the end.
        val ui = Intent(this, IncomingCallActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_NO_ANIMATION
            putExtra(EXTRA_CALL_UUID, callUuid)
            putExtra(EXTRA_CALL_MODE, mediaMode)
            putExtra(EXTRA_CALL_TITLE, caller)
            putExtra(EXTRA_CALL_ROOM_MODE, roomMode)
            if (conversationUuidPush.isNotBlank()) {
                putExtra(EXTRA_CONVERSATION_UUID, conversationUuidPush)
            }
        }
        // Both pending intents wrap the same Intent, so only different request codes (hash xor 7
        // against the plain hash) keep them as separate records.
        val fullPending = PendingIntent.getActivity(
            this,
            callUuid.hashCode() xor 0x7,
            ui,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val contentPending = PendingIntent.getActivity(
            this,
            callUuid.hashCode(),
            ui,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val decline = Intent(this, CallActionReceiver::class.java).apply {
            action = "com.qualeno.messenger.DECLINE_CALL"
            putExtra(EXTRA_CALL_UUID, callUuid)
        }
        // The decline broadcast has its own request code, so it cannot replace either activity
        // intent.
        val declinePending = PendingIntent.getBroadcast(
            this,
            callUuid.hashCode() xor 0x5,
            decline,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // The app-open case takes the quiet channel too, because the in-app UI handles the call
        // there.
        val quietPath = effectiveSilent || appOpenForReliability
        val channelId = if (quietPath) {
            PushRegistrar.callChannelIdFor(prefs, false)
        } else {
            "messenger_calls"
        }
        // Called again right before the channel is chosen for posting.
        PushRegistrar.ensureChannels(this)
        // A missing permission is only logged; posting is still attempted, and a failure there is
        // caught below.
        val notifClearance = PushRegistrar.hasNotificationPermission(this)
        if (!notifClearance) {
            Log.w(TAG, "POST_NOTIFICATIONS denied — call heads-up may be silent until permission granted")
        }
        // fullScreenOk needs both the user setting and the system's permission for full-screen
        // intents.
        val fullScreenOk = prefs.callFullScreenPopup &&
            com.qualeno.messenger.call.IncomingCallPresentation.canUseFullScreenIntent(this)
        OemCallReliability.logIncomingState(
            this,
            appOpenForReliability,
            fullScreenOk,
            effectiveSilent,
        )
        Log.i(
            TAG,
            "CALL85 ring path appOpen=$appOpenForReliability channel=$channelId mute=$effectiveSilent " +
                "fsiOk=$fullScreenOk prio=${message.priority} origPrio=${message.originalPriority} " +
                "(no CallStyle / no force-stop guarantee)",
        )
        // Logged when the user wants the popup but the system disallows it.
        if (!fullScreenOk && prefs.callFullScreenPopup) {
            Log.w(TAG, "Full-screen intent not permitted — heads-up only (API 34+ OEM)")
        }
        // The ongoing flag, the call category and the 60-second timeout mean the entry stays until
        // it is dismissed, declined or times out.
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_stat_call)
            .setContentTitle(caller)
            .setContentText(
                buildString {
                    // Example: a video push with room_mode "sfu" from a silenced unknown caller
                    // with no body reads "Video call · Group · Silent (unknown) · Tap to answer".
                    append(if (mediaMode == "video") "Video call" else "Voice call")
                    if (roomMode == "sfu") append(" · Group")
                    if (silenceUnknown) append(" · Silent (unknown)")
                    append(" · ").append(body)
                },
            )
            .setOngoing(true)
            .setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(contentPending)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Decline", declinePending)
            .setTimeoutAfter(60_000)
            .setColor(0xFF25D366.toInt())
            .setLights(0xFF25D366.toInt(), 500, 500)
            .setOnlyAlertOnce(false)
        // Attached whenever the setting is on, even when fullScreenOk is false; the system then
        // decides between full screen and heads-up.
        if (prefs.callFullScreenPopup) {
            builder.setFullScreenIntent(fullPending, true)
            if (!fullScreenOk) {
                Log.w(TAG, "FSI attached but canUseFullScreenIntent=false — OEM may heads-up only")
            }
        }
        // The quiet path mutes the notification and uses a zero-length vibration pattern.
        if (quietPath) {
            builder.setSilent(true)
            builder.setVibrate(longArrayOf(0))
        } else {
            builder.setSilent(false)
            // The patterns alternate wait and vibrate durations in milliseconds, starting with a 0
            // ms delay. "Short" gives two 200 ms pulses; any unknown mode uses the default pattern
            // of three 1000 ms pulses.
            builder.setVibrate(
                when (prefs.callVibrateMode) {
                    "Off" -> longArrayOf(0)
                    "Short" -> longArrayOf(0, 200, 100, 200)
                    "Long" -> longArrayOf(0, 1000, 400, 1000, 400, 1000)
                    else -> longArrayOf(0, 1000, 500, 1000, 500, 1000)
                },
            )
        }
        // The channel's sound is cleared too, so this notification does not ring.
        if (appOpenForReliability || quietPath) {
            builder.setSound(null)
        }

        // Keep the device awake while the incoming call is presented.
        OemCallReliability.acquireIncomingCallWake(this)

        runCatching {
            // The id is hash(callUuid) xor 0x11940, the same formula
            // cancelIncomingCallNotification uses; both must change together.
            NotificationManagerCompat.from(this).notify(callUuid.hashCode() xor 0x11940, builder.build())
        }.onFailure { Log.e(TAG, "Call notification failed: ${it.message}") }

        // Audio depends only on effectiveSilent, so it still starts when the app is open and the
        // notification itself is quiet.
        if (!effectiveSilent) {
            IncomingCallAudio.startIncoming(this, prefs)
        }

        // With the app in front, the call is offered to the inbox and no activity is started.
        if (appOpenForReliability) {
            com.qualeno.messenger.call.IncomingCallInbox
                .offer(callUuid, caller, mediaMode, roomMode)
            Log.i(TAG, "CALL85 app-open inbox-only uuid=$callUuid (no overlay)")
        } else if (com.qualeno.messenger.call.IncomingCallInbox.shouldSuppressOverlay(callUuid)) {
            Log.i(TAG, "CALL85 skip overlay — CallScreen/handoff owns uuid=$callUuid")
        } else {
            // The overlay is marked before startActivity, so a second push for the same call sees
            // it as showing and does not launch a duplicate.
            com.qualeno.messenger.call.IncomingCallInbox.markOverlayShowing(callUuid)
            runCatching {
                startActivity(ui)
                Log.i(TAG, "CALL85 Home/killed overlay start uuid=$callUuid")
            }.onFailure {
                Log.w(TAG, "Incoming call activity start failed: ${it.message}")
                // If the launch fails, the overlay mark is cleared so that a later push can try
                // again.
                com.qualeno.messenger.call.IncomingCallInbox.clearOverlay(callUuid)
            }
        }
    }

    @Suppress("unused")
    private fun playIncomingCallRingtoneSupplement(prefs: SettingsPrefs) {
        runCatching {
            stopIncomingCallRingtoneSupplement()
            val ringtoneUri = PushRegistrar.callRingtoneUri(this, prefs.callRingtone)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ?: return
            val ringtone = RingtoneManager.getRingtone(this, ringtoneUri) ?: return
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                ringtone.audioAttributes = android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            }
            ringtone.play()
            activeCallRingtone = ringtone
            ringtoneStopHandler.postDelayed({ stopIncomingCallRingtoneSupplement() }, 45_000L)
        }.onFailure { Log.w(TAG, "Call ringtone supplement failed: ${it.message}") }
    }

    /**
     * Sends at most one automatic text per push: a greeting when the away store allows one,
     * otherwise an away reply. Group chats and status, call or reaction pushes are skipped.
     */
    private fun maybeBusinessAutoReply(message: RemoteMessage, conversationUuid: String?, conversationType: String?) {
        if (conversationUuid.isNullOrBlank()) return
        if (conversationType.equals("group", true)) return
        val plainType = message.data["type"].orEmpty()
        val plainKind = message.data["kind"].orEmpty()
        // The "kind" checks are narrower than the "type" checks: a kind of "status_update" is not
        // excluded here, though the type substring test would catch a type of "status_update".
        if (plainType.contains("status", true) || plainType.contains("call", true) ||
            plainType.contains("reaction", true) ||
            plainKind.contains("reaction", true) || plainKind.equals("status", true)
        ) {
            return
        }
        val app = application as? MessengerApp ?: return
        // Sending needs a logged-in session; without one nothing is sent.
        if (app.container.tokenStore.token.isNullOrBlank()) return
        val awayStore = AwayGreetingStore(this)
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                // The greeting check runs first, so a conversation eligible for both gets only the
                // greeting on this push.
                if (awayStore.shouldSendGreeting(conversationUuid)) {
                    app.container.chatRepository.sendText(conversationUuid, awayStore.greetingMessage)
                    // Marked only after sendText returns; if sending throws, runCatching skips the
                    // mark, and the next push may try again.
                    awayStore.markGreeted(conversationUuid)
                } else if (awayStore.shouldAutoReply(conversationUuid)) {
                    app.container.chatRepository.sendText(conversationUuid, awayStore.awayMessage)
                    awayStore.markAutoReplied(conversationUuid)
                }
            }
        }
    }

    /**
     * The extra keys are shared with the call and chat screens that read these intents.
     */
    companion object {
        private const val TAG = "MessengerFCM"
        private const val ADMIN_SYNC_NOTIFY_ID = 73001
        const val CALL_NOTIF_BASE = 72000
        const val EXTRA_CALL_UUID = "call_uuid"
        const val EXTRA_CALL_MODE = "call_mode"
        const val EXTRA_CALL_TITLE = "call_title"
        const val EXTRA_CALL_ROOM_MODE = "call_room_mode"
        const val EXTRA_CALL_ACTION = "call_action"
        const val EXTRA_CONVERSATION_UUID = "conversation_uuid"
        const val EXTRA_CONVERSATION_TYPE = "conversation_type"
        const val EXTRA_CONVERSATION_TITLE = "conversation_title"
        /**
         * Volatile so that a write from one thread is seen by stopIncomingCallRingtoneSupplement
         * on another thread.
         */
        @Volatile
        private var activeCallRingtone: Ringtone? = null
        /**
         * Bound to the main looper, so delayed stops run on the UI thread whichever thread
         * scheduled them.
         */
        private val ringtoneStopHandler = Handler(Looper.getMainLooper())

        /**
         * Removes every pending callback on the handler, including any scheduled stop, then stops
         * and forgets any stored ringtone; a stop failure is ignored.
         */
        fun stopIncomingCallRingtoneSupplement() {
            ringtoneStopHandler.removeCallbacksAndMessages(null)
            runCatching { activeCallRingtone?.stop() }
            activeCallRingtone = null
        }

        /**
         * Cancels with the same hash-xor id used when the call notification was posted; a blank id
         * does nothing.
         */
        fun cancelIncomingCallNotification(context: Context, callUuid: String?) {
            if (callUuid.isNullOrBlank()) return
            runCatching {
                // Cancelling an id that was never posted has no effect, so calling this twice for
                // a call is harmless.
                NotificationManagerCompat.from(context).cancel(callUuid.hashCode() xor 0x11940)
            }
            stopIncomingCallRingtoneSupplement()
        }

        /**
         * Tears down every piece of incoming-call UI for one call: notification, ringing audio,
         * overlay mark and any pending auto-answer, then signals the call screen to close.
         */
        fun dismissIncomingCallUi(context: Context, callUuid: String?) {
            if (callUuid.isNullOrBlank()) return
            cancelIncomingCallNotification(context, callUuid)
            // Stopped separately from the notification, because the audio is started by
            // IncomingCallAudio and not by the notification.
            IncomingCallAudio.stop()
            IncomingCallInbox.clearOverlay(callUuid)
            com.qualeno.messenger.call.IncomingCallPresentation.clearPendingAutoAnswer()
            // SINGLE_TOP and CLEAR_TOP hand the finish flag to an already running
            // IncomingCallActivity through onNewIntent instead of stacking a new screen; a failure
            // to start is ignored.
            runCatching {
                context.startActivity(
                    Intent(context, IncomingCallActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_USER_ACTION
                        putExtra("finish_incoming_call_ui", true)
                        putExtra(EXTRA_CALL_UUID, callUuid)
                    },
                )
            }
        }
    }
}

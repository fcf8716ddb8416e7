package com.qualeno.messenger

import android.content.Intent
import androidx.navigation.NavHostController
import com.qualeno.messenger.push.MessengerMessagingService

/**
 * A tapped message notification (MainActivity's intent, onCreate or onNewIntent) opens its chat:
 * extras conversation_uuid, conversation_type ("direct" when absent) and conversation_title. A call's
 * intent (call_uuid) is left to [openIncomingCall].
 */
internal fun handlePushIntent(nav: NavHostController, intent: Intent?) {
    if (intent == null || !intent.getStringExtra(MessengerMessagingService.EXTRA_CALL_UUID).isNullOrBlank()) return
    val uuid = intent.getStringExtra(MessengerMessagingService.EXTRA_CONVERSATION_UUID)?.takeIf { it.isNotBlank() } ?: return
    nav.openChat(
        uuid,
        intent.getStringExtra(MessengerMessagingService.EXTRA_CONVERSATION_TITLE).orEmpty(),
        intent.getStringExtra(MessengerMessagingService.EXTRA_CONVERSATION_TYPE) ?: "direct",
        navOptions = OpenChatFromPushNavOptions,
    )
}

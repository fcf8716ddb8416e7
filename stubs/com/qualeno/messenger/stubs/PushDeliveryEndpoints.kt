/*
 * STAND-IN for the app's backend: the delivery receipt that the FCM service sends for a pushed message
 * (POST messages/{uuid}/delivered), written from data/api/MessengerApi.kt (markDelivered),
 * data/ChatRepository.kt and push/MessengerMessagingService.kt. The time each receiving member got the
 * message is kept in the message's extra["delivered_at"] (user id to time, the first one stays); the
 * answer is MessageWrap, its receipts carrying delivered_at (MessageReceiptDto).
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Message

fun StandInServer.pushDeliveryEndpoints() {
    route("POST", "messages/{uuid}/delivered") { call ->
        val me = call.user()
        val state = call.state
        val msg = state.messages.firstOrNull { it.uuid == call.groups[0] } ?: throw HttpError(404, "Message not found.")
        state.memberConversation(msg.conversationUuid, me)
        // The sender's own copy is not a delivery.
        if (msg.senderId != me.id) state.deliveredAt(msg).getOrPut(me.id) { state.now() }
        val json = state.messageJson(msg, me)
        val receipts = (json["receipts"] as List<*>?)?.map { r ->
            (r as Map<*, *>) + ("delivered_at" to state.deliveredAt(msg)[r["messenger_user_id"]])
        }
        mapOf("message" to json + ("receipts" to receipts))
    }
}

/** When each receiving member got [m]: user id to time. */
@Suppress("UNCHECKED_CAST")
internal fun StandInState.deliveredAt(m: Message): MutableMap<Long, String> =
    m.extra.getOrPut("delivered_at") { linkedMapOf<Long, String>() } as MutableMap<Long, String>

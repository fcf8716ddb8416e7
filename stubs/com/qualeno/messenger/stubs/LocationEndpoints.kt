/*
 * STAND-IN for the app's backend: live-location updates, written from the app's callers in
 * data/api/MessengerApi.kt (updateLiveLocation: PATCH messages/{messageUuid}/live-location with
 * LiveLocationUpdateBody lat/lng, answered as MessageWrap), data/ChatRepository.kt (sendLiveLocation stores a
 * "live_location" message with payload lat, lng, duration_seconds through POST conversations/{uuid}/messages;
 * updateLiveLocation) and data/LiveLocationTracker.kt (which shows ApiError.message of a refusal).
 */
package com.qualeno.messenger.stubs

import com.google.gson.JsonObject
import com.qualeno.messenger.stubs.StandInServer.HttpError
import java.time.Instant

fun StandInServer.locationEndpoints() {
    route("PATCH", "messages/{uuid}/live-location") { call ->
        val me = call.user()
        val state = call.state
        val msg = state.messages.firstOrNull { it.uuid == call.groups[0] } ?: throw HttpError(404, "Message not found.")
        state.memberConversation(msg.conversationUuid, me)
        if (msg.senderId != me.id) throw HttpError(403, "You can only update your own live location.")
        val payload = msg.extra["payload"] as? JsonObject
        if (msg.type != "live_location" || payload == null) throw HttpError(422, "This message is not a live location.")
        val seconds = payload.get("duration_seconds")?.asLong ?: 0L
        if (Instant.parse(msg.createdAt).plusSeconds(seconds).isBefore(Instant.now())) {
            throw HttpError(422, "This live location has ended.")
        }
        val lat = call.body.get("lat")?.takeIf { it.isJsonPrimitive }?.asDouble
        val lng = call.body.get("lng")?.takeIf { it.isJsonPrimitive }?.asDouble
        if (lat == null || lng == null || lat !in -90.0..90.0 || lng !in -180.0..180.0) {
            throw HttpError(422, "The lat and lng fields must be valid coordinates.")
        }
        payload.addProperty("lat", lat)
        payload.addProperty("lng", lng)
        mapOf("message" to state.messageJson(msg, me))
    }
}

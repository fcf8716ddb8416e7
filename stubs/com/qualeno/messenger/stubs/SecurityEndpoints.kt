/*
 * STAND-IN for the app's backend: the account's security history and active sessions
 * (GET me/security-history, DELETE me/security-history/{id}, GET me/security-sessions,
 * DELETE me/security-sessions/{id}), written from AuthRepository and ui/account (SecurityHistoryScreen
 * and its rows). The events are those the auth area records (sign-ins, new-device reports) in
 * StandInState.auth.securityEvents; a dismissed event is flagged and left out of the list. The sessions
 * are the user's live tokens (sessionsOf, shared with the linked devices); revoking one removes its
 * token, so that token is refused from then on. The session of the request itself cannot be revoked.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError

fun StandInServer.securityEndpoints() {
    route("GET", "me/security-history") { call ->
        val me = call.user()
        val items = call.state.securityEventsOf(me.id).filter { it["dismissed"] != true }.reversed()
        mapOf(
            "items" to items.map { it.securityEventJson() },
            "empty" to items.isEmpty(),
            "login_alert_count" to items.count { it["event"] == "login" || it["event"] == "new_device" },
            "can_dismiss" to true,
        )
    }

    route("DELETE", "me/security-history/{id}") { call ->
        val me = call.user()
        val id = call.groups[0].toLongOrNull()
        val event = call.state.securityEventsOf(me.id).firstOrNull { it["id"] == id && it["dismissed"] != true }
            ?: throw HttpError(404, "Security event not found.")
        event["dismissed"] = true
        mapOf(
            "message" to "Security event dismissed.",
            "dismissed" to true,
            "id" to id,
            "remaining_count" to call.state.securityEventsOf(me.id).count { it["dismissed"] != true },
        )
    }

    route("GET", "me/security-sessions") { call ->
        val me = call.user()
        val sessions = call.state.sessionsOf(me.id).map { (token, s) ->
            val current = token == call.token()
            mapOf(
                "id" to s.id, "name" to s.name, "created_at" to s.createdAt,
                "is_current" to current, "can_revoke" to !current,
            )
        }
        mapOf("sessions" to sessions)
    }

    route("DELETE", "me/security-sessions/{id}") { call ->
        val me = call.user()
        val id = call.groups[0].toLongOrNull()
        val token = call.state.sessionsOf(me.id).entries.firstOrNull { it.value.id == id }?.key
            ?: throw HttpError(404, "Session not found.")
        if (token == call.token()) throw HttpError(422, "The current session cannot be revoked; sign out instead.")
        call.state.tokens.remove(token)
        mapOf("message" to "Session revoked.")
    }
}

/** The security events of [userId], oldest first (as the auth area records them). */
fun StandInState.securityEventsOf(userId: Long): List<MutableMap<String, Any?>> =
    auth.securityEvents.filter { it["user_id"] == userId }

private fun Map<String, Any?>.securityEventJson(): Map<String, Any?> = mapOf(
    "id" to this["id"], "event" to this["event"], "purpose" to this["purpose"], "channel" to this["channel"],
    "email" to this["email"], "created_at" to this["created_at"], "device_label" to this["device_label"],
    "can_dismiss" to true, "dismissed" to false,
)

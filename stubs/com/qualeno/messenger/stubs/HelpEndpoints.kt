/*
 * STAND-IN for the app's backend: GET readiness, which the About screen (Settings → Help and feedback →
 * About) shows. The checklist is worked out from this stand-in's own state when asked: the store
 * (users, conversations, messages), the realtime socket, the ICE servers and the SFU switch that the
 * call endpoints answer from, and push, which this stand-in has none of (CallEndpoints' push_ring says so).
 * production_ready is true only when every check passes.
 */
package com.qualeno.messenger.stubs

private fun readinessCheck(key: String, ok: Boolean, severity: String, detail: String) = mapOf(
    "key" to key,
    "status" to if (ok) "ok" else "hold",
    "severity" to severity,
    "detail" to detail,
)

fun StandInServer.helpEndpoints() {
    route("GET", "readiness") { call ->
        val state = call.state
        val socket = state.areaState[RealtimeStandIn.AREA] as? RealtimeStandIn
        val calls = state.callArea
        val urls = calls.iceServers.flatMap { server ->
            when (val u = server["urls"]) {
                is Collection<*> -> u.map { it.toString() }
                null -> emptyList()
                else -> listOf(u.toString())
            }
        }
        val stun = urls.count { it.startsWith("stun:") || it.startsWith("stuns:") }
        val turn = urls.count { it.startsWith("turn:") || it.startsWith("turns:") }
        val checks = listOf(
            readinessCheck(
                "database", true, "critical",
                "${state.users.size} users, ${state.conversations.size} conversations, ${state.messages.size} messages",
            ),
            readinessCheck(
                "realtime", socket != null, "critical",
                socket?.let { "websocket on 127.0.0.1:${it.port}, ${it.connections.size} connected" } ?: "no realtime socket",
            ),
            readinessCheck("ice", stun + turn > 0, "high", "$stun STUN, $turn TURN servers"),
            readinessCheck(
                "sfu", calls.sfuEnabled, "medium",
                if (calls.sfuEnabled) "SFU enabled" else "SFU (LiveKit) not configured: group calls stay peer to peer",
            ),
            readinessCheck("push", false, "high", "push service not configured: no ring or message push"),
        )
        val allOk = checks.all { it["status"] == "ok" }
        mapOf(
            "readiness" to mapOf(
                "ok" to true,
                "production_ready" to allOk,
                "sfu_smoke" to mapOf(
                    "ok" to calls.sfuEnabled,
                    "probed" to false,
                    "status" to if (calls.sfuEnabled) "configured" else "off",
                    "turn_configured" to (turn > 0),
                    "stun_count" to stun,
                    "turn_count" to turn,
                    "production_ready" to (calls.sfuEnabled && turn > 0),
                    "note" to "HTTP probe skipped",
                ),
                "checks" to checks,
                "checked_at" to state.now(),
            ),
        )
    }
}

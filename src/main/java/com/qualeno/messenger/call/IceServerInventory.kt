package com.qualeno.messenger.call

/**
 * Snapshot of configured ICE/TURN shape for prod-readiness surfaces.
 */
data class IceServerInventory(
    /** Whether a TURN server is configured. */
    val turnConfigured: Boolean = false,
    /** Number of STUN entries. */
    val stunCount: Int = 0,
    /** Number of TURN entries. */
    val turnCount: Int = 0,
    /** Whether the ICE setup counts as production-ready. */
    val productionReady: Boolean = false,
    /** Optional free-form note. */
    val note: String? = null,
) {
    fun summaryLine(): String {
        // turnCount is shown only when turnConfigured is true; otherwise it reads "missing".
        val turn = if (turnConfigured) "ready (${turnCount})" else "missing"
        return buildString {
            append("TURN ")
            append(turn)
            append(" · STUN ")
            append(stunCount)
            // For example, TURN configured with 2 entries and 3 STUN entries, not ready, gives
            // "TURN ready (2) · STUN 3 · not production-ready".
            if (!productionReady) append(" · not production-ready")
        }
    }

    fun honestyTip(): String = CallTurnIceHonesty.fromInventory(this)
}

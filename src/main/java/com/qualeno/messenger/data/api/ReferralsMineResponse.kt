package com.qualeno.messenger.data.api

// ── Referrals ─────────────────────────────────────────────────────────────

data class ReferralsMineResponse(
    val referrals: List<ReferralDto> = emptyList(),
    val honesty: String? = null,
)

package com.qualeno.messenger.data.api

// --- Escrow ------------------------------------------------------------------

data class EscrowDto(
    val status: String?,
    val amount: Double?,
    val currency: String?,
)

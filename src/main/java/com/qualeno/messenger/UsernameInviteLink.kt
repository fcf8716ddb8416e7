package com.qualeno.messenger

/** Приглашение по username с необязательным реферальным кодом. */
internal data class UsernameInviteLink(
    val username: String,
    val referralCode: String? = null,
)

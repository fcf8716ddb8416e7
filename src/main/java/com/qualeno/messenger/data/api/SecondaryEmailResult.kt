package com.qualeno.messenger.data.api

/**
 * The recovery-email state after a verify or remove call, read from the reply's user; message and
 * action ("added" or "changed") come from the reply itself and may be null.
 */
data class SecondaryEmailResult(
    val message: String?,
    val action: String?,
    val secondaryEmail: String?,
    val secondaryEmailStatus: String?,
    val secondaryVerified: Boolean?,
)

fun MeResponse.toSecondaryEmailResult(): SecondaryEmailResult =
    SecondaryEmailResult(
        message = message,
        action = action,
        secondaryEmail = user.secondaryEmail,
        secondaryEmailStatus = user.secondaryEmailStatus,
        secondaryVerified = user.hasSecondaryEmail,
    )

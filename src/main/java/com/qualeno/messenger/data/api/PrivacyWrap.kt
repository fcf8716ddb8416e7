/*
 * Wraps a privacy reply: nullable PrivacyDto plus optional message.
 */
package com.qualeno.messenger.data.api

data class PrivacyWrap(
    val privacy: PrivacyDto? = null,
    val message: String? = null,
)

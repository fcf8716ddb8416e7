/*
 * Carries only the broadcast text, sent under the JSON key body.
 */
package com.qualeno.messenger.data.api

data class SendBroadcastBody(
    val body: String
)

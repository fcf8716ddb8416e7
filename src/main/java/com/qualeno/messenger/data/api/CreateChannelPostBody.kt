/*
 * Request payload for a channel post: required body text, optional type.
 */
package com.qualeno.messenger.data.api

data class CreateChannelPostBody(
    val body: String,
    val type: String? = null
)

/*
 * Request payload for creating a channel: required name, optional description.
 */
package com.qualeno.messenger.data.api

data class CreateChannelBody(
    val name: String,
    val description: String? = null
)

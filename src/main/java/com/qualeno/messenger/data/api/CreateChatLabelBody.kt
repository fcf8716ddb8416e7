/*
 * Request payload for a chat label, where name and color are both optional.
 */
package com.qualeno.messenger.data.api

data class CreateChatLabelBody(
    val name: String? = null,
    val color: String? = null
)

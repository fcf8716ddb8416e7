/*
 * Wraps a single label under the JSON key label, null when absent.
 */
package com.qualeno.messenger.data.api

data class ChatLabelWrap(
    val label: ChatLabelDto? = null,
)

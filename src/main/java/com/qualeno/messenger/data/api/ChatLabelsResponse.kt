/*
 * Carries a list of labels under the JSON key labels, empty by default.
 */
package com.qualeno.messenger.data.api

data class ChatLabelsResponse(
    val labels: List<ChatLabelDto> = emptyList(),
)

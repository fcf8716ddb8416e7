/*
 * Carries a single optional starred flag, which defaults to null when not given.
 */
package com.qualeno.messenger.data.api

data class StarConversationBody(
    val starred: Boolean? = null,
)

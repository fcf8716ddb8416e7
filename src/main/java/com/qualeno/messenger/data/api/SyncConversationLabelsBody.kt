/*
 * Label sync request carrying label ids, defaulting to an empty list.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SyncConversationLabelsBody(
    @SerializedName("label_ids") val labelIds: List<Long> = emptyList(),
)

/*
 * Sends user ids under muted_user_ids, and the list defaults to empty when none are given.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StatusMutesBody(
    @SerializedName("muted_user_ids") val mutedUserIds: List<Long> = emptyList()
)

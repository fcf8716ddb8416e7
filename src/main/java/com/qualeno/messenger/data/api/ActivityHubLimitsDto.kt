/*
 * Holds history and trash day counts, mapped by Gson from snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ActivityHubLimitsDto(
    @SerializedName("history_days")
    val historyDays: Int? = null,
    @SerializedName("trash_days")
    val trashDays: Int? = null,
)

/*
 * Away settings; @SerializedName maps snake_case JSON keys onto camelCase fields.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AwayAutomationDto(
    val enabled: Boolean? = null,
    val message: String? = null,
    @SerializedName("schedule_enabled") val scheduleEnabled: Boolean? = null,
    @SerializedName("work_start_hour") val workStartHour: Int? = null,
    @SerializedName("work_end_hour") val workEndHour: Int? = null,
    val greeting: String? = null,
    @SerializedName("quick_replies") val quickReplies: List<String>? = null,
)

/*
 * Mirrors greeting automation settings in JSON; all fields are nullable, so missing keys parse as
 * null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Hour fields are plain integers; no range or start-before-end check is made here.
 */
data class GreetingAutomationDto(
    val enabled: Boolean? = null,
    val message: String? = null,
    @SerializedName("quick_replies") val quickReplies: List<String>? = null,
    val prev: String? = null,
    @SerializedName("keep_archived") val keepArchived: String? = null,
    @SerializedName("keep_chats_archived") val keepChatsArchived: String? = null,
    val repo: String? = null,
    @SerializedName("work_start_hour") val workStartHour: Int? = null,
    @SerializedName("work_end_hour") val workEndHour: Int? = null,
)

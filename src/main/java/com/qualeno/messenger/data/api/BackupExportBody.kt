package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Body for the backup export request. */
data class BackupExportBody(
    @SerializedName("messages_per_chat") val messagesPerChat: Int? = 100,
    val store: Boolean? = true,
    @SerializedName("include_videos") val includeVideos: Boolean? = null
)

/*
 * Request body carrying optional backup frequency and include_videos settings for Gson.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BackupPrefsBody(
    val frequency: String? = null,
    @SerializedName("include_videos") val includeVideos: Boolean? = null
)

/*
 * Holds device fields plus info, error and loading strings and an optional timeline item. Only
 * device_uuid and export_info use renamed keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ActivityHubDeviceBody(
    @SerializedName("device_uuid") val deviceUuid: String? = null, val name: String? = null, val platform: String? = null,
    val info: String? = null, @SerializedName("export_info") val exportInfo: String? = null, val error: String? = null,
    val loading: String? = null, val trash: ActivityHubTimelineItemDto? = null,
)

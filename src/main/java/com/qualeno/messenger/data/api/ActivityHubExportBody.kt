/*
 * Holds the optional text fields of an export request body for Gson to map to JSON, with
 * exportInfo and onBack using snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ActivityHubExportBody(
    val format: String? = null,
    val info: String? = null,
    @SerializedName("export_info")
    val exportInfo: String? = null,
    val error: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    @SerializedName("on_back")
    val onBack: String? = null,
    val style: String? = null,
    val color: String? = null,
)

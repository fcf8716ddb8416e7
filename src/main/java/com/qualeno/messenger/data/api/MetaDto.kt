/*
 * Carries paging state and display hints from a JSON response, mapping snake_case keys such as
 * current_page and has_more to camelCase properties through Gson's SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a caller must treat a missing value as unknown rather than as zero
 * or false.
 */
data class MetaDto(
    @SerializedName("current_page")
    val currentPage: Int?,
    @SerializedName("per_page")
    val perPage: Int?,
    val total: Int?,
    @SerializedName("has_more")
    val hasMore: Boolean?,
    val truncated: Boolean? = null,
    @SerializedName("needs_location")
    val needsLocation: Boolean? = null,
    @SerializedName("map_honesty")
    val mapHonesty: String? = null,
    @SerializedName("empty_hint")
    val emptyHint: String? = null,
    @SerializedName("error_hint")
    val errorHint: String? = null,
    @SerializedName("retry_hint")
    val retryHint: String? = null
)

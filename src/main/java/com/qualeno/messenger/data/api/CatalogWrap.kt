/*
 * Pairs one required catalog with an optional message and four optional hint strings, reading each
 * hint from a snake_case key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CatalogWrap(
    val catalog: CatalogDto,
    val message: String? = null,
    @SerializedName("create_busy_hint") val createBusyHint: String? = null,
    @SerializedName("create_error_hint") val createErrorHint: String? = null,
    @SerializedName("create_retry_hint") val createRetryHint: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
)

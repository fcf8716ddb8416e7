/*
 * Wraps a business payload with server-supplied message and hint strings decoded from JSON; Gson
 * maps each snake_case key onto its camelCase property.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only business lacks a default, yet every property is nullable, so callers must handle any absent
 * value.
 */
data class BusinessWrap(
    val business: BusinessDto?,
    val message: String? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("load_busy_hint") val loadBusyHint: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
    @SerializedName("verified_badge_honesty") val verifiedBadgeHonesty: String? = null,
    @SerializedName("catalog_entry_honesty") val catalogEntryHonesty: String? = null,
)

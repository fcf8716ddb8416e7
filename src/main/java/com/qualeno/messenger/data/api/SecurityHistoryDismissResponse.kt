/*
 * Holds the JSON reply to a request that dismisses one security-history entry, read by Gson.
 * Snake_case keys are bound to fields through @SerializedName, and every field is nullable with a
 * null default, so a key the server leaves out stays null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SecurityHistoryDismissResponse(
    val message: String? = null,
    val dismissed: Boolean? = null,
    val id: Long? = null,
    @SerializedName("remaining_count") val remainingCount: Int? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    val provider: String? = null,
    @SerializedName("meta_cloud_connected") val metaCloudConnected: Boolean? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("meta_honesty") val metaHonesty: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("dismiss_error_hint") val dismissErrorHint: String? = null,
    @SerializedName("dismiss_retry_hint") val dismissRetryHint: String? = null,
    @SerializedName("error_dismiss_hint") val errorDismissHint: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
)

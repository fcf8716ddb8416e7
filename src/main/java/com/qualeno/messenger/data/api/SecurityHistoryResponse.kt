package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Security history payload; fields the server leaves out stay null.
 */
data class SecurityHistoryResponse(
    val items: List<SecurityHistoryItemDto> = emptyList(),
    val empty: Boolean? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    @SerializedName("push_best_effort") val pushBestEffort: Boolean? = null,
    @SerializedName("push_honesty") val pushHonesty: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    @SerializedName("login_alerts_enabled") val loginAlertsEnabled: Boolean? = null,
    @SerializedName("login_alert_count") val loginAlertCount: Int? = null,
    @SerializedName("login_alert_empty") val loginAlertEmpty: Boolean? = null,
    @SerializedName("can_dismiss") val canDismiss: Boolean? = null,
    val provider: String? = null,
    @SerializedName("meta_cloud_connected") val metaCloudConnected: Boolean? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("load_busy_hint") val loadBusyHint: String? = null,
    @SerializedName("dismiss_busy_hint") val dismissBusyHint: String? = null,
    @SerializedName("safety_center_hint") val safetyCenterHint: String? = null,
    @SerializedName("meta_honesty") val metaHonesty: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("dismiss_error_hint") val dismissErrorHint: String? = null,
    @SerializedName("dismiss_retry_hint") val dismissRetryHint: String? = null,
    @SerializedName("error_dismiss_hint") val errorDismissHint: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
)

/*
 * Holds the JSON reply to a report action for Gson: an optional message, the report itself, some
 * yes/no outcome flags and many optional text hints. SerializedName maps each snake_case key to a
 * camelCase property. The message, report, blocked and provider fields match keys by their own
 * names.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON reads as null and callers must check
 * before use. The message property has no default, so code that builds this by hand must pass it.
 */
data class ReportWrap(
    val message: String?,
    val report: ReportDto? = null,
    val blocked: Boolean? = null,
    @SerializedName("hidden_from_chat_list") val hiddenFromChatList: Boolean? = null,
    @SerializedName("also_block_applied") val alsoBlockApplied: Boolean? = null,
    @SerializedName("meta_cloud_connected") val metaCloudConnected: Boolean? = null,
    @SerializedName("review_honesty") val reviewHonesty: String? = null,
    @SerializedName("status_honesty") val statusHonesty: String? = null,
    val provider: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("not_notified_honesty") val notNotifiedHonesty: String? = null,
    @SerializedName("safety_center_hint") val safetyCenterHint: String? = null,
    @SerializedName("moderation_honesty") val moderationHonesty: String? = null,
    @SerializedName("meta_moderation_honesty") val metaModerationHonesty: String? = null,
    @SerializedName("meta_honesty") val metaHonesty: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("submit_busy_hint") val submitBusyHint: String? = null,
    @SerializedName("submit_error_hint") val submitErrorHint: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    @SerializedName("submit_dismiss_hint") val submitDismissHint: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
)

/*
 * Holds the parsed body of a report-reasons reply: a list of reason entries, two optional flags, a
 * provider value and a set of optional text strings. Gson fills it by reflection. Each annotated
 * property is matched to its snake_case JSON key, and the unannotated reasons and provider
 * properties are matched to keys of the same name.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * Gson uses. As a result, a key absent from the JSON leaves reasons as an empty list and every
 * other property null. Because the two flags are nullable Booleans, a missing flag reads as null,
 * which callers can tell apart from an explicit false.
 */
data class ReportReasonsResponse(
    val reasons: List<ReportReasonDto> = emptyList(),
    @SerializedName("report_hint") val reportHint: String? = null,
    @SerializedName("also_block_hint") val alsoBlockHint: String? = null,
    @SerializedName("other_requires_details") val otherRequiresDetails: Boolean? = null,
    val provider: String? = null,
    @SerializedName("meta_cloud_connected") val metaCloudConnected: Boolean? = null,
    @SerializedName("review_honesty") val reviewHonesty: String? = null,
    @SerializedName("group_also_block_honesty") val groupAlsoBlockHonesty: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("reasons_busy_hint") val reasonsBusyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("report_error_hint") val reportErrorHint: String? = null,
    @SerializedName("empty_details_hint") val emptyDetailsHint: String? = null,
    @SerializedName("not_notified_honesty") val notNotifiedHonesty: String? = null,
    @SerializedName("safety_center_hint") val safetyCenterHint: String? = null,
    @SerializedName("moderation_honesty") val moderationHonesty: String? = null,
    @SerializedName("meta_moderation_honesty") val metaModerationHonesty: String? = null,
    @SerializedName("empty_reasons_hint") val emptyReasonsHint: String? = null,
    @SerializedName("load_busy_hint") val loadBusyHint: String? = null,
    @SerializedName("meta_honesty") val metaHonesty: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("submit_busy_hint") val submitBusyHint: String? = null,
    @SerializedName("submit_error_hint") val submitErrorHint: String? = null,
    @SerializedName("submit_retry_hint") val submitRetryHint: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    @SerializedName("submit_dismiss_hint") val submitDismissHint: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
)

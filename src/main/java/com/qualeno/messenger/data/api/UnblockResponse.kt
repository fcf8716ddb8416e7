/*
 * Holds the JSON reply to an unblock request, which Gson maps into this data class by field name,
 * with SerializedName mapping snake_case keys to the camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * call. Any key missing from the reply therefore stays null. deleted is the only numeric field,
 * and callers must null-check every property before use.
 */
data class UnblockResponse(
    val deleted: Int? = null,
    @SerializedName("meta_honesty")
    val metaHonesty: String? = null,
    @SerializedName("retry_hint")
    val retryHint: String? = null,
    @SerializedName("unblock_error_hint")
    val unblockErrorHint: String? = null,
    @SerializedName("dismiss_hint")
    val dismissHint: String? = null,
    @SerializedName("unblock_dismiss_hint")
    val unblockDismissHint: String? = null,
    @SerializedName("unblock_success_honesty")
    val unblockSuccessHonesty: String? = null,
    @SerializedName("sync_honesty")
    val syncHonesty: String? = null,
    @SerializedName("meta_enforce_honesty")
    val metaEnforceHonesty: String? = null,
    @SerializedName("sync_success_honesty")
    val syncSuccessHonesty: String? = null,
    @SerializedName("unblock_applied_honesty")
    val unblockAppliedHonesty: String? = null,
    @SerializedName("unblock_not_applied_honesty")
    val unblockNotAppliedHonesty: String? = null,
    @SerializedName("list_soft_empty_honesty")
    val listSoftEmptyHonesty: String? = null,
    @SerializedName("refresh_privacy_applied_honesty")
    val refreshPrivacyAppliedHonesty: String? = null,
    @SerializedName("unblock_honesty")
    val unblockHonesty: String? = null,
    @SerializedName("empty_after_hint")
    val emptyAfterHint: String? = null,
    val message: String? = null,
)

package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Privacy settings as the API returns them; the fields mirror [PrivacyUpdateBody]. */
data class PrivacyDto(
    @SerializedName("read_receipts")
    val readReceipts: Boolean? = null,
    @SerializedName("last_seen_audience")
    val lastSeenAudience: String? = null,
    @SerializedName("last_seen_except")
    val lastSeenExcept: List<Long>? = null,
    @SerializedName("appear_offline")
    val appearOffline: Boolean? = null,
    @SerializedName("profile_photo_audience")
    val profilePhotoAudience: String? = null,
    @SerializedName("about_audience")
    val aboutAudience: String? = null,
    @SerializedName("groups_audience")
    val groupsAudience: String? = null,
    @SerializedName("default_disappearing_seconds")
    val defaultDisappearingSeconds: Int? = null,
    @SerializedName("appear_offline_disable_honesty") val appearOfflineDisableHonesty: String? = null,
    @SerializedName("appear_offline_dismiss_hint") val appearOfflineDismissHint: String? = null,
    @SerializedName("appear_offline_enable_honesty") val appearOfflineEnableHonesty: String? = null,
    @SerializedName("appear_offline_error_hint") val appearOfflineErrorHint: String? = null,
    @SerializedName("appear_offline_honesty") val appearOfflineHonesty: String? = null,
    @SerializedName("appear_offline_meta_enforce_honesty") val appearOfflineMetaEnforceHonesty: String? = null,
    @SerializedName("appear_offline_meta_honesty") val appearOfflineMetaHonesty: String? = null,
    @SerializedName("appear_offline_privacy_applied_honesty") val appearOfflinePrivacyAppliedHonesty: String? = null,
    @SerializedName("appear_offline_retry_hint") val appearOfflineRetryHint: String? = null,
    @SerializedName("appear_offline_sync_success_honesty") val appearOfflineSyncSuccessHonesty: String? = null,
    @SerializedName("default_disappearing_dismiss_hint") val defaultDisappearingDismissHint: String? = null,
    @SerializedName("default_disappearing_empty_hint") val defaultDisappearingEmptyHint: String? = null,
    @SerializedName("default_disappearing_group_hint") val defaultDisappearingGroupHint: String? = null,
    @SerializedName("default_disappearing_hint") val defaultDisappearingHint: String? = null,
    @SerializedName("default_disappearing_retry_hint") val defaultDisappearingRetryHint: String? = null,
    @SerializedName("disappearing_instant_wipe_honesty") val disappearingInstantWipeHonesty: String? = null,
    @SerializedName("disappearing_meta_enforce_honesty") val disappearingMetaEnforceHonesty: String? = null,
    @SerializedName("disappearing_meta_honesty") val disappearingMetaHonesty: String? = null,
    @SerializedName("disappearing_new_only_honesty") val disappearingNewOnlyHonesty: String? = null,
    @SerializedName("disappearing_sync_success_honesty") val disappearingSyncSuccessHonesty: String? = null,
    @SerializedName("disappearing_timer_applied_honesty") val disappearingTimerAppliedHonesty: String? = null,
    @SerializedName("last_seen_except_busy_hint") val lastSeenExceptBusyHint: String? = null,
    @SerializedName("last_seen_except_dismiss_hint") val lastSeenExceptDismissHint: String? = null,
    @SerializedName("last_seen_except_empty_hint") val lastSeenExceptEmptyHint: String? = null,
    @SerializedName("last_seen_except_error_hint") val lastSeenExceptErrorHint: String? = null,
    @SerializedName("last_seen_except_privacy_applied_honesty") val lastSeenExceptPrivacyAppliedHonesty: String? = null,
    @SerializedName("last_seen_except_retry_hint") val lastSeenExceptRetryHint: String? = null,
    @SerializedName("last_seen_hint") val lastSeenHint: String? = null,
    @SerializedName("last_seen_meta_honesty") val lastSeenMetaHonesty: String? = null,
    @SerializedName("last_seen_soft_empty_honesty") val lastSeenSoftEmptyHonesty: String? = null,
    @SerializedName("online_follows_privacy_applied_honesty") val onlineFollowsPrivacyAppliedHonesty: String? = null,
    @SerializedName("read_receipts_delivered_honesty") val readReceiptsDeliveredHonesty: String? = null,
    @SerializedName("read_receipts_disable_honesty") val readReceiptsDisableHonesty: String? = null,
    @SerializedName("read_receipts_dismiss_hint") val readReceiptsDismissHint: String? = null,
    @SerializedName("read_receipts_empty_hint") val readReceiptsEmptyHint: String? = null,
    @SerializedName("read_receipts_enable_honesty") val readReceiptsEnableHonesty: String? = null,
    @SerializedName("read_receipts_enforce_honesty") val readReceiptsEnforceHonesty: String? = null,
    @SerializedName("read_receipts_hint") val readReceiptsHint: String? = null,
    @SerializedName("read_receipts_history_honesty") val readReceiptsHistoryHonesty: String? = null,
    @SerializedName("read_receipts_meta_enforce_honesty") val readReceiptsMetaEnforceHonesty: String? = null,
    @SerializedName("read_receipts_meta_honesty") val readReceiptsMetaHonesty: String? = null,
    @SerializedName("read_receipts_mutual_honesty") val readReceiptsMutualHonesty: String? = null,
    @SerializedName("read_receipts_privacy_applied_honesty") val readReceiptsPrivacyAppliedHonesty: String? = null,
    @SerializedName("read_receipts_retry_hint") val readReceiptsRetryHint: String? = null,
    @SerializedName("read_receipts_save_busy_hint") val readReceiptsSaveBusyHint: String? = null,
    @SerializedName("read_receipts_sync_success_honesty") val readReceiptsSyncSuccessHonesty: String? = null,
)

/*
 * Models a JSON response about a conversation's disappearing-message timer as a Gson-mapped value.
 * It carries the timer length, a set of boolean flags, many display hint strings and an optional
 * nested conversation.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class DisappearingResponse(
   val message: String? = null,
 @SerializedName("disappearing_timer_seconds") val disappearingTimerSeconds: Int? = null,
 @SerializedName("timer_label") val timerLabel: String? = null,
 @SerializedName("applies_to_new_messages_only") val appliesToNewMessagesOnly: Boolean? = null,
 @SerializedName("expires_enforced") val expiresEnforced: Boolean? = null,
 @SerializedName("client_hides_expired") val clientHidesExpired: Boolean? = null,
 @SerializedName("server_purge") val serverPurge: Boolean? = null,
   val honesty: String? = null,
 @SerializedName("honesty_hint") val honestyHint: String? = null,
 @SerializedName("group_privacy_hint") val groupPrivacyHint: String? = null,
 @SerializedName("admin_only_in_groups") val adminOnlyInGroups: Boolean? = null,
 @SerializedName("can_change_disappearing") val canChangeDisappearing: Boolean? = null,
 @SerializedName("disappearing_empty_hint") val disappearingEmptyHint: String? = null,
 @SerializedName("disappearing_busy_hint") val disappearingBusyHint: String? = null,
 @SerializedName("disappearing_error_hint") val disappearingErrorHint: String? = null,
 @SerializedName("disappearing_instant_wipe") val disappearingInstantWipe: Boolean? = null,
 @SerializedName("disappearing_prune_busy_hint") val disappearingPruneBusyHint: String? = null,
 @SerializedName("disappearing_empty_off_hint") val disappearingEmptyOffHint: String? = null,
   val provider: String? = null,
 @SerializedName("meta_cloud_connected") val metaCloudConnected: Boolean? = null,
 @SerializedName("direct_privacy_hint") val directPrivacyHint: String? = null,
 @SerializedName("disappearing_meta_honesty") val disappearingMetaHonesty: String? = null,
 @SerializedName("disappearing_new_only_honesty") val disappearingNewOnlyHonesty: String? = null,
 @SerializedName("privacy_error_hint") val privacyErrorHint: String? = null,
 @SerializedName("disappearing_retry_hint") val disappearingRetryHint: String? = null,
 @SerializedName("disappearing_dismiss_hint") val disappearingDismissHint: String? = null,
 @SerializedName("disappearing_meta_enforce_honesty") val disappearingMetaEnforceHonesty: String? = null,
 @SerializedName("disappearing_timer_applied_honesty") val disappearingTimerAppliedHonesty: String? = null,
 @SerializedName("disappearing_sync_success_honesty") val disappearingSyncSuccessHonesty: String? = null,
    val conversation: ConversationDto? = null
)

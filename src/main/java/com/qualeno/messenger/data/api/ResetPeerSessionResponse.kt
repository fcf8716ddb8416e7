/*
 * Holds the JSON body that Gson decodes for a peer session reset, mapping each snake_case key to a
 * camelCase property through @SerializedName. The class has no logic of its own. It is a flat,
 * read-only record of a message, a peer id, an integer deleted field, several trust and recovery
 * flags, a list of next steps and many optional text hints. Every property is nullable and
 * defaults to null, so a partial or empty JSON object still decodes.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ResetPeerSessionResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("peer_user_id") val peerUserId: Long? = null,
    @SerializedName("deleted") val deleted: Int? = null,
    @SerializedName("reverify_safety_number") val reverifySafetyNumber: Boolean? = null,
    @SerializedName("identity_trust_cleared") val identityTrustCleared: Boolean? = null,
    @SerializedName("recovery") val recovery: Boolean? = null,
    @SerializedName("recovery_path") val recoveryPath: String? = null,
    @SerializedName("next_steps") val nextSteps: List<String>? = null,
    @SerializedName("recovery_hint") val recoveryHint: String? = null,
    @SerializedName("recovery_empty_hint") val recoveryEmptyHint: String? = null,
    @SerializedName("recovery_busy_hint") val recoveryBusyHint: String? = null,
    @SerializedName("recovery_error_hint") val recoveryErrorHint: String? = null,
    @SerializedName("recovery_forced_verify") val recoveryForcedVerify: Boolean? = null,
    @SerializedName("recovery_accept_busy_hint") val recoveryAcceptBusyHint: String? = null,
    @SerializedName("recovery_reset_busy_hint") val recoveryResetBusyHint: String? = null,
    @SerializedName("recovery_verify_busy_hint") val recoveryVerifyBusyHint: String? = null,
    @SerializedName("recovery_dismiss_hint") val recoveryDismissHint: String? = null,
    @SerializedName("recovery_complete_hint") val recoveryCompleteHint: String? = null,
    @SerializedName("recovery_reverify_hint") val recoveryReverifyHint: String? = null,
    @SerializedName("recovery_banner_empty_hint") val recoveryBannerEmptyHint: String? = null,
    @SerializedName("recovery_banner_busy_hint") val recoveryBannerBusyHint: String? = null,
    @SerializedName("recovery_banner_error_hint") val recoveryBannerErrorHint: String? = null,
    @SerializedName("recovery_verify_first_hint") val recoveryVerifyFirstHint: String? = null,
    @SerializedName("recovery_reverify_busy_hint") val recoveryReverifyBusyHint: String? = null,
    @SerializedName("recovery_compare_mismatch_hint")
    val recoveryCompareMismatchHint: String? = null,
    @SerializedName("recovery_banner_active_hint")
    val recoveryBannerActiveHint: String? = null,
    @SerializedName("recovery_retry_hint")
    val recoveryRetryHint: String? = null,
    @SerializedName("recovery_network_error_hint")
    val recoveryNetworkErrorHint: String? = null,
    @SerializedName("recovery_not_healed_hint")
    val recoveryNotHealedHint: String? = null,
    @SerializedName("recovery_footnote")
    val recoveryFootnote: String? = null,
    @SerializedName("recovery_retry_busy_hint")
    val recoveryRetryBusyHint: String? = null,
    @SerializedName("recovery_partial_live_hint")
    val recoveryPartialLiveHint: String? = null,
    @SerializedName("recovery_empty_no_retry_hint")
    val recoveryEmptyNoRetryHint: String? = null,
    @SerializedName("recovery_soft_fail_hint")
    val recoverySoftFailHint: String? = null,
    @SerializedName("honesty") val honesty: String? = null
)

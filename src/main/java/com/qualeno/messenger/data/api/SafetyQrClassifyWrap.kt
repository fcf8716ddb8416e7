/*
 * Holds one decoded JSON object of flags, labels, a mode list and hint strings for safety QR and
 * safety number screens, filled by Gson through field reflection. Every property is nullable and
 * defaults to null, so a key missing from the payload leaves its property null instead of failing
 * the parse. Annotated properties are read from the snake_case key named in @SerializedName.
 * result, match and honesty have no annotation and are read from keys spelled exactly like the
 * property. The type only stores values and has no logic beyond the members Kotlin generates for a
 * data class, so callers need no call order.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can call so that absent keys keep these null defaults. Nullable Boolean fields such
 * as match, trustAdvisory or safetyNumberForcedVerify have three states: true, false, and null
 * when the key was absent or sent as JSON null. Callers must decide how null counts; for example,
 * match == true treats a missing key as false. safetyQrVerifyModes is null when absent and an
 * empty list when the payload sends []. A property added without a default removes the no-argument
 * constructor.
 */
data class SafetyQrClassifyWrap(
  val result: String? = null,
  val match: Boolean? = null,
  @SerializedName("trust_advisory") val trustAdvisory: Boolean? = null,
  val honesty: String? = null,
  @SerializedName("safety_qr_honesty") val safetyQrHonesty: String? = null,
  @SerializedName("safety_qr_snapshot_only") val safetyQrSnapshotOnly: Boolean? = null,
  @SerializedName("safety_qr_live_continuous") val safetyQrLiveContinuous: Boolean? = null,
  @SerializedName("safety_qr_verify_modes") val safetyQrVerifyModes: List<String>? = null,
  @SerializedName("safety_qr_empty_hint") val safetyQrEmptyHint: String? = null,
  @SerializedName("safety_qr_busy_hint") val safetyQrBusyHint: String? = null,
  @SerializedName("safety_qr_error_hint") val safetyQrErrorHint: String? = null,
  @SerializedName("safety_qr_verify_busy_hint") val safetyQrVerifyBusyHint: String? = null,
  @SerializedName("safety_qr_share_busy_hint") val safetyQrShareBusyHint: String? = null,
  @SerializedName("safety_qr_paste_empty_hint") val safetyQrPasteEmptyHint: String? = null,
  @SerializedName("safety_qr_match_hint") val safetyQrMatchHint: String? = null,
  @SerializedName("safety_qr_mismatch_hint") val safetyQrMismatchHint: String? = null,
  @SerializedName("safety_qr_encode_failed_hint") val safetyQrEncodeFailedHint: String? = null,
  @SerializedName("safety_qr_share_failed_hint") val safetyQrShareFailedHint: String? = null,
  @SerializedName("safety_qr_camera_permission_hint")
  val safetyQrCameraPermissionHint: String? = null,
  @SerializedName("safety_number_empty_hint") val safetyNumberEmptyHint: String? = null,
  @SerializedName("safety_number_busy_hint") val safetyNumberBusyHint: String? = null,
  @SerializedName("safety_number_error_hint") val safetyNumberErrorHint: String? = null,
  @SerializedName("safety_number_key_change_hint") val safetyNumberKeyChangeHint: String? = null,
  @SerializedName("safety_number_forced_verify") val safetyNumberForcedVerify: Boolean? = null,
  @SerializedName("safety_number_compare_busy_hint")
  val safetyNumberCompareBusyHint: String? = null,
  @SerializedName("safety_number_copy_busy_hint") val safetyNumberCopyBusyHint: String? = null,
  @SerializedName("safety_number_paste_empty_hint")
  val safetyNumberPasteEmptyHint: String? = null,
  @SerializedName("safety_number_match_hint") val safetyNumberMatchHint: String? = null,
  @SerializedName("safety_number_mismatch_hint") val safetyNumberMismatchHint: String? = null,
  @SerializedName("safety_number_ready_hint") val safetyNumberReadyHint: String? = null,
  @SerializedName("safety_number_copy_failed_hint") val safetyNumberCopyFailedHint: String? = null,
  @SerializedName("safety_number_retry_hint") val safetyNumberRetryHint: String? = null,
  @SerializedName("safety_number_dismiss_hint") val safetyNumberDismissHint: String? = null,
  @SerializedName("safety_number_network_error_hint")
  val safetyNumberNetworkErrorHint: String? = null,
  @SerializedName("safety_number_keys_missing_hint")
  val safetyNumberKeysMissingHint: String? = null,
  @SerializedName("safety_number_waiting_hint") val safetyNumberWaitingHint: String? = null,
  @SerializedName("safety_number_not_server_verified_hint")
  val safetyNumberNotServerVerifiedHint: String? = null,
  @SerializedName("safety_number_footnote") val safetyNumberFootnote: String? = null,
  @SerializedName("safety_number_retry_busy_hint")
  val safetyNumberRetryBusyHint: String? = null,
  @SerializedName("safety_number_partial_live_hint")
  val safetyNumberPartialLiveHint: String? = null,
  @SerializedName("safety_number_idle_hint") val safetyNumberIdleHint: String? = null,
  @SerializedName("safety_number_local_trusted_hint")
  val safetyNumberLocalTrustedHint: String? = null,
  @SerializedName("safety_number_empty_no_retry_hint")
  val safetyNumberEmptyNoRetryHint: String? = null,
  @SerializedName("safety_number_soft_fail_hint")
  val safetyNumberSoftFailHint: String? = null,
  @SerializedName("safety_number_verify_compare_hint")
  val safetyNumberVerifyCompareHint: String? = null,
  @SerializedName("safety_number_compare_success_required_hint")
  val safetyNumberCompareSuccessRequiredHint: String? = null,
  @SerializedName("safety_number_not_meta_hint")
  val safetyNumberNotMetaHint: String? = null,
  @SerializedName("safety_number_no_enforced_trust_hint")
  val safetyNumberNoEnforcedTrustHint: String? = null,
)

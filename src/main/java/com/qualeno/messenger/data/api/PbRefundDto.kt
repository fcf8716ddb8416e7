/*
 * Holds one refund record keyed by uuid, with optional kind, status and block reason strings, and
 * contribution, penalty and refund amounts as USD doubles.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbRefundDto(
  val uuid: String,
  val kind: String? = null,
  val status: String? = null,
  @SerializedName("contribution_usd") val contributionUsd: Double = 0.0,
  @SerializedName("penalty_usd") val penaltyUsd: Double = 0.0,
  @SerializedName("refund_usd") val refundUsd: Double = 0.0,
  @SerializedName("block_reason") val blockReason: String? = null,
  @SerializedName("created_at") val createdAt: String? = null,
)

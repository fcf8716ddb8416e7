/*
 * Describes a refund quote for a kind: contribution, penalty as a percent and in USD, the
 * resulting refund, an allowed flag, and an optional block reason.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbRefundQuoteDto(
  val kind: String? = null,
  @SerializedName("contribution_usd") val contributionUsd: Double = 0.0,
  @SerializedName("penalty_percent") val penaltyPercent: Double = 0.0,
  @SerializedName("penalty_usd") val penaltyUsd: Double = 0.0,
  @SerializedName("refund_usd") val refundUsd: Double = 0.0,
  val allowed: Boolean = false,
  @SerializedName("block_reason") val blockReason: String? = null,
)

/*
 * Request body that pairs a unit uuid, sent as unit_uuid, with a kind.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbRefundQuoteRequest(
  @SerializedName("unit_uuid") val unitUuid: String,
  val kind: String,
)

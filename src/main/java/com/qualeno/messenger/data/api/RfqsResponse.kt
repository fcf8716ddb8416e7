/*
 * Holds a Gson-parsed RFQ list reply; each field defaults to null when its JSON key is absent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RfqsResponse(
    val rfqs: List<RfqDto>? = null,
    val count: Int? = null,
    val empty: Boolean? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    val message: String? = null,
)

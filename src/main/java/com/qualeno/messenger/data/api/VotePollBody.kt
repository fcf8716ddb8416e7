/*
 * JSON body for a poll vote, naming the option by id, by index, or both.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class VotePollBody(
    @SerializedName("option_id") val optionId: String? = null,
    @SerializedName("option_index") val optionIndex: Int? = null,
)

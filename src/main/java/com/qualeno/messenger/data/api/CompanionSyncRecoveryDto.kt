/*
 * Recovery notice read by Gson; the JSON key next_steps fills nextSteps, and the other keys match
 * the property names.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CompanionSyncRecoveryDto(
    val needed: Boolean? = null,
    val reason: String? = null,
    val hint: String? = null,
    @SerializedName("next_steps") val nextSteps: List<String>? = null,
)

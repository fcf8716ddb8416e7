/*
 * Recovery advice: whether recovery is needed, a hint and next steps, each nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SessionRecoveryDto(
    val needed: Boolean? = null,
    val hint: String? = null,
    @SerializedName("next_steps") val nextSteps: List<String>? = null,
)

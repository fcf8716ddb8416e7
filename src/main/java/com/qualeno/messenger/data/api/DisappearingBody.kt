/*
 * Holds one required integer timer, which Gson serializes under the timer_seconds key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class DisappearingBody(
    @SerializedName("timer_seconds") val timerSeconds: Int,
)

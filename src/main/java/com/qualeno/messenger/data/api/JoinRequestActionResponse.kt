/*
 * Gson maps the reply to a join request action; either field may be absent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class JoinRequestActionResponse(
    val message: String? = null,
    @SerializedName("rotate_hint") val rotateHint: String? = null,
)

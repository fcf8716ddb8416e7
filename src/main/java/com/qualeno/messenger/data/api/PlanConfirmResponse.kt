/*
 * Response to a plan confirmation; every field is nullable and defaults to null, and dual_go maps
 * to dualGo.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PlanConfirmResponse(
    val message: String? = null,
    val current: PlanCurrentDto? = null,
    val honesty: String? = null,
    @SerializedName("dual_go") val dualGo: Boolean? = null,
)

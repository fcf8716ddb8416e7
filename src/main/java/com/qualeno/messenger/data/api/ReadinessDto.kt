/*
 * Holds a readiness report parsed by Gson, with snake_case JSON keys such as production_ready
 * mapped onto camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key absent from the payload leaves its
 * property null.
 */
data class ReadinessDto(
    val ok: Boolean? = null,
    @SerializedName("production_ready") val productionReady: Boolean? = null,
    val app: StoreAppDto? = null,
    @SerializedName("sfu_smoke") val sfuSmoke: SfuSmokeDto? = null,
    val checks: List<ReadinessCheckDto>? = null,
    @SerializedName("checked_at") val checkedAt: String? = null,
    @SerializedName("infra_honesty") val infraHonesty: Map<String, String>? = null,
)

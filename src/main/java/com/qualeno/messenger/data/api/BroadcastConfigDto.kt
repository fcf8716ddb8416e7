package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Конфиг realtime-канала от бэкенда. */
data class BroadcastConfigDto(
    val driver: String?,
    val key: String? = null,
    val host: String? = null,
    val port: Int? = null,
    val scheme: String? = null,
    val cluster: String? = null,
    @SerializedName("authEndpoint") val authEndpoint: String? = null,
    val enabled: Boolean? = null,
    @SerializedName("poll_fallback") val pollFallback: Boolean? = null,
    val honesty: String? = null,
    val message: String? = null,
)

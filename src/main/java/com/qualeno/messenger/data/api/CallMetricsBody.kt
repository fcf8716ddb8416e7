package com.qualeno.messenger.data.api

/** Клиентские метрики звонка. */
data class CallMetricsBody(
    val metrics: Map<String, Any?>? = null,
    val uuid: String? = null,
    val event: String? = null,
)

/*
 * Describes a service status reply whose fields may each be absent.
 */
package com.qualeno.messenger.data.api

data class HealthResponse(
    val ok: Boolean? = null,
    val service: String? = null,
    val version: String? = null,
    val time: String? = null,
)

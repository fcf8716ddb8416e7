/*
 * Wraps a ReadinessDto under a top-level readiness key; that property is declared non-null.
 */
package com.qualeno.messenger.data.api

data class ReadinessWrap(
    val readiness: ReadinessDto,
)

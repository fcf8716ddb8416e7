/*
 * Holds six nullable Boolean flags, one per order action; a key missing from the JSON leaves null.
 */
package com.qualeno.messenger.data.api

data class OrderActionsDto(
    val accept: Boolean? = null,
    val ship: Boolean? = null,
    val deliver: Boolean? = null,
    val complete: Boolean? = null,
    val cancel: Boolean? = null,
    val dispute: Boolean? = null,
)

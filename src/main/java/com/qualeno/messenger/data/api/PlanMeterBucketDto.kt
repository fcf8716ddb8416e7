/*
 * Holds one metered bucket's limit, used and remaining counts and an enabled flag.
 */
package com.qualeno.messenger.data.api

data class PlanMeterBucketDto(
    val limit: Long? = null,
    val used: Long? = null,
    val remaining: Long? = null,
    val enabled: Boolean? = null,
)

/*
 * One badge's state: an active flag and a tier, both nullable.
 */
package com.qualeno.messenger.data.api

data class LeadVerifyBadgeStateDto(
    val active: Boolean? = null,
    val tier: String? = null,
)

/*
 * Wraps a nullable list of plans plus an optional message.
 */
package com.qualeno.messenger.data.api

data class LeadVerifyPlansResponse(
    val plans: List<LeadVerifyPlanDto>? = null,
    val message: String? = null,
)

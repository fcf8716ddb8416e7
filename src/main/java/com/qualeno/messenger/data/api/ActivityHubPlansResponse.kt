/*
 * Wraps the plan list of a plans reply, which may be null.
 */
package com.qualeno.messenger.data.api

data class ActivityHubPlansResponse(
    val plans: List<ActivityHubPlanDto>? = null,
)

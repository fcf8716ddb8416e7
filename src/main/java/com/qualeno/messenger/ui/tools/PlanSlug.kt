package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.api.LeadVerifyPlanDto

/** Key of a plan: its slug, else its name, else empty. */
internal object PlanSlug : (LeadVerifyPlanDto) -> String {
    override fun invoke(it: LeadVerifyPlanDto): String {
        // A plan with neither slug nor name maps to the empty string.
        return it.slug ?: it.name ?: ""
    }
}

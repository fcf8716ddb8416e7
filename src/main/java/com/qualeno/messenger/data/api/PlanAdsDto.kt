/*
 * Ads setting for a plan; enabled stays null when the key is absent.
 */
package com.qualeno.messenger.data.api

data class PlanAdsDto(
    val enabled: Boolean? = null,
)

/*
 * Pairs an optional automation object with an optional message string.
 */
package com.qualeno.messenger.data.api

data class AutomationWrap(
    val automation: BusinessAutomationDto? = null,
    val message: String? = null,
)

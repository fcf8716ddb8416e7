/*
 * Gson model of business automation: optional away and greeting settings plus quick reply strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BusinessAutomationDto(
    val away: AwayAutomationDto? = null,
    val greeting: GreetingAutomationDto? = null,
    @SerializedName("quick_replies") val quickReplies: List<String>? = null
)

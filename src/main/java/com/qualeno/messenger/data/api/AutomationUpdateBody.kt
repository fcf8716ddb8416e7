/*
 * Request body bundling away, greeting and quick replies; Gson omits null parts by default.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AutomationUpdateBody(
    val away: AwayAutomationDto? = null,
    val greeting: GreetingAutomationDto? = null,
    @SerializedName("quick_replies") val quickReplies: List<String>? = null,
)

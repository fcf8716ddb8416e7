/*
 * Wraps a required plan slug that Gson writes under the JSON key plan_slug.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PlanSubscribeBody(@SerializedName("plan_slug") val planSlug: String)

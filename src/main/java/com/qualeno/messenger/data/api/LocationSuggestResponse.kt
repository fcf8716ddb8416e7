/*
 * Gson-decoded location suggestions, defaulting to an empty list, plus an optional honesty string.
 */
package com.qualeno.messenger.data.api

data class LocationSuggestResponse(
  val suggestions: List<LocationSuggestionDto> = emptyList(),
  val honesty: String? = null
)

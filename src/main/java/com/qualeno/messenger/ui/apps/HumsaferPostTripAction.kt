/*
 * Publishes a trip built from shared form text states, then on success hides and clears the form
 * and reloads the trip list into the shared trips state. Failures from either call are written
 * into the shared error state. The post action and reload each launch their own coroutine on the
 * given scope, so the reload runs separately.
 */
package com.qualeno.messenger.ui.apps

import com.qualeno.messenger.data.api.HumsaferCreateTripBody
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class HumsaferPostTripAction(
  private val scope: CoroutineScope,
  private val busy: androidx.compose.runtime.MutableState<Boolean>,
  private val api: MessengerApi,
  private val title: androidx.compose.runtime.MutableState<String>,
  private val fromCity: androidx.compose.runtime.MutableState<String>,
  private val toCity: androidx.compose.runtime.MutableState<String>,
  private val notes: androidx.compose.runtime.MutableState<String>,
  private val showCreate: androidx.compose.runtime.MutableState<Boolean>,
  private val loading: androidx.compose.runtime.MutableState<Boolean>,
  private val error: androidx.compose.runtime.MutableState<String?>,
  private val trips: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.HumsaferTripDto>>,
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      // busy is set before the request and cleared after either outcome, so the publish label
      // reflects progress.
      busy.value = true
      // Any thrown exception becomes error text, falling back to "Could not post trip" when it has
      // no message.
      runCatching {
        // Fields are trimmed, and notes that trim to empty, such as "  ", are sent as null.
        api.humsaferCreateTrip(
          HumsaferCreateTripBody(
            title = title.value.trim(),
            fromCity = fromCity.value.trim(),
            toCity = toCity.value.trim(),
            notes = notes.value.trim().ifBlank { null },
          ),
        )
      }.onSuccess {
        showCreate.value = false
        title.value = ""
        fromCity.value = ""
        toCity.value = ""
        notes.value = ""
        // Reload is launched rather than awaited, so busy turns false before the new list arrives.
        com.qualeno.messenger.ui.apps.reload(scope, loading, error, api, trips)
      }.onFailure { e ->
        error.value = e.message ?: "Could not post trip"
      }
      busy.value = false
    }
  }
}

/** Loads the trip list again, as HumsaferScreen's reload does: the error is cleared first. */
private fun reload(
  scope: CoroutineScope,
  loading: androidx.compose.runtime.MutableState<Boolean>,
  error: androidx.compose.runtime.MutableState<String?>,
  api: MessengerApi,
  trips: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.HumsaferTripDto>>,
) {
  scope.launch {
    loading.value = true
    error.value = null
    // A null trips field in the response becomes an empty list, and loading is cleared on both
    // outcomes.
    runCatching { api.humsaferTrips() }
      .onSuccess { trips.value = it.trips ?: emptyList(); loading.value = false }
      .onFailure { error.value = it.message ?: "Could not load trips"; loading.value = false }
  }
}

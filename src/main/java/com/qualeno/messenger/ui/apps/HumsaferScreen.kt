/*
 * Shows trips fetched from the messenger API, lets the user post a new trip through an inline
 * form, and opens a chat for a trip when Apply is pressed. All screen state lives in remembered
 * Compose variables. reload() fetches trips into that state; it runs once on first composition and
 * again after each successful post. The add button toggles the form, the post button sends its
 * fields, and Apply asks the API for the trip's conversation and hands its id and a title to
 * onOpenChat.
 */
package com.qualeno.messenger.ui.apps

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.HumsaferCreateTripBody
import com.qualeno.messenger.data.api.HumsaferTripDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.ui.theme.GlColors
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HumsaferScreen(api: MessengerApi, onBack: () -> Unit, onOpenChat: (chatId: String, chatName: String) -> Unit) {
    // Coroutines started from clicks and reload() use this scope, so they are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Starts true so the first frame shows the loading text rather than the empty-list message
    // before the first fetch returns.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var trips by remember { mutableStateOf(emptyList<HumsaferTripDto>()) }
    var showCreate by remember { mutableStateOf(false) }
    var title by remember { mutableStateOf("") }
    var fromCity by remember { mutableStateOf("") }
    var toCity by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    // True while a create request is in flight; it disables the post button so repeated taps
    // cannot send the same trip twice.
    var busy by remember { mutableStateOf(false) }

    // A local function so both the first-load effect and the post handler can call it; each call
    // launches its own coroutine, and earlier calls are not cancelled, so whichever finishes last
    // sets the state.
    fun reload() {
        scope.launch {
            loading = true
            // Clearing error here hides a stale message while a retry is loading.
            error = null
            // Any Throwable from the call ends up in onFailure; on success a null trips field is
            // shown as an empty list, and on failure the previous trips are kept.
            runCatching { api.humsaferTrips() }
                .onSuccess { trips = it.trips ?: emptyList(); loading = false }
                .onFailure {
                    // Fallback text for an exception that carries no message.
                    error = it.message ?: "Could not load trips"
                    loading = false
                }
        }
    }

    // The Unit key runs the first load once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Acme Humsafer") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { showCreate = !showCreate }) {
                        Icon(Icons.Default.Add, contentDescription = "Post trip")
                    }
                },
            )
        },
        containerColor = GlColors.Background,
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
        ) {
            Text(
                "Acme Humsafer — not a taxi app. Chat to coordinate trips.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(12.dp))
            // The field values are remembered outside this branch, so hiding and reopening the
            // form keeps what was typed.
            if (showCreate) {
                OutlinedTextField(title, { title = it }, label = { Text("Trip title") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(fromCity, { fromCity = it }, label = { Text("From city") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(toCity, { toCity = it }, label = { Text("To city") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(notes, { notes = it }, label = { Text("Notes (optional)") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                // Needs title, from and to each to hold a non-whitespace character; for example a
                // title of "  " keeps it disabled, while notes may stay empty.
                Button(
                    enabled = !busy && title.isNotBlank() && fromCity.isNotBlank() && toCity.isNotBlank(),
                    onClick = {
                        busy = true
                        scope.launch {
                            // On failure the form and its text stay as they were so the user can
                            // retry, and error is set instead.
                            runCatching {
                                api.humsaferCreateTrip(
                                    HumsaferCreateTripBody(
                                        title = title,
                                        fromCity = fromCity,
                                        toCity = toCity,
                                        notes = notes,
                                    ),
                                )
                            }.onSuccess {
                                // Fields are cleared only after the server accepts the trip.
                                title = ""; fromCity = ""; toCity = ""; notes = ""
                                showCreate = false
                                reload()
                            }.onFailure { error = it.message }
                            // Runs after either onSuccess or onFailure has finished, so the button
                            // is re-enabled whatever the outcome.
                            busy = false
                        }
                    },
                ) {
                    Text(if (busy) "Posting…" else "Post trip")
                }
                Spacer(Modifier.height(12.dp))
            }
            // Shows an error above a non-empty list, for example after a failed post, a failed
            // Apply, or a failed reload that kept the old trips.
            if (!loading && error != null && trips.isNotEmpty()) Text(error!!, color = MaterialTheme.colorScheme.error)
            when {
                loading -> Text("Loading trips…")
                // With no trips to show, the error message takes the list's place.
                error != null && trips.isEmpty() -> Text(error!!, color = MaterialTheme.colorScheme.error)
                trips.isEmpty() -> Text("No trips yet. Post one to find a companion.")
                else -> LazyColumn(
                    contentPadding = PaddingValues(bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Rows are keyed by trip id, with the row index used when the id is null.
                    itemsIndexed(trips, key = { i, t -> t.uuid ?: i }) { _, trip ->
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .background(GlColors.Surface, RoundedCornerShape(12.dp))
                                .padding(12.dp),
                        ) {
                            // Null fields from the API fall back to placeholder text here and in
                            // the route line below.
                            Text(trip.title ?: "Trip", style = MaterialTheme.typography.titleSmall)
                            Text(
                                "${trip.fromCity ?: "—"} → ${trip.toCity ?: "—"} · ${trip.status ?: "open"}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // isNullOrBlank returning false lets Kotlin treat trip.notes as
                            // non-null in the Text call.
                            if (!trip.notes.isNullOrBlank()) {
                                Text(trip.notes, style = MaterialTheme.typography.bodySmall)
                            }
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // If the response has no conversationUuid, nothing opens and no
                                // error is shown; the chat name falls back from the response title
                                // to the trip title to "Humsafer", and a failure sets error, which
                                // appears above the list.
                                Button(onClick = {
                                    scope.launch {
                                        // A trip without an id returns from the coroutine, so
                                        // Apply does nothing for it.
                                        // Applying opens the trip's chat with its author
                                        // (the API has no separate apply call).
                                        runCatching { api.humsaferOpenChat(trip.uuid ?: return@launch) }
                                            .onSuccess { r -> r.conversationUuid?.let { onOpenChat(it, r.title ?: trip.title ?: "Humsafer") } }
                                            .onFailure { error = it.message }
                                    }
                                }) { Text("Apply") }
                            }
                        }
                    }
                }
            }
        }
    }
}

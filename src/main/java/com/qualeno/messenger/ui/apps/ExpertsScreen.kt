/*
 * Shows freelance experts near the user's stored market, ordered by rating. One LaunchedEffect
 * fetches the data and writes three remembered values: a loading flag, an error text and the rows.
 * The Scaffold body uses those values to pick one of four views: loading text, an error with Retry
 * and Back, an empty message with the same buttons, or the list. Retry only increments a counter,
 * which restarts the effect. Tapping a row that has a uuid passes that uuid and the row's name to
 * onOpenStaff.
 */
package com.qualeno.messenger.ui.apps

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.ui.common.SecondaryCtaPair
import com.qualeno.messenger.ui.theme.GlColors

@Composable
fun ExpertsScreen(
    api: MessengerApi,
    tokenStore: TokenStore,
    onBack: () -> Unit,
    onOpenStaff: (String, String) -> Unit,
) {
    // Starts true so the first frame shows the loading text before the effect has run.
    var loading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var rows by remember { mutableStateOf<List<BusinessDto>>(emptyList()) }
    // Incrementing this key re-runs the load effect (Retry).
    var reloadNonce by remember { mutableIntStateOf(0) }

    // Keyed on reloadNonce, so each increment cancels any running load and starts a new one.
    // Clearing the error first lets a retry after a failure show the loading view again.
    LaunchedEffect(reloadNonce) {
        loading = true
        errorMessage = null
        // countryCode and city are read from tokenStore on each run, so a Retry sends whatever
        // values are stored at that moment.
        val loc = tokenStore
        // runCatching turns any exception thrown by the request into the onFailure branch instead
        // of letting it escape the effect.
        runCatching {
            // The query is fixed: freelancer mode, at most 40 results, sorted by rating.
            api.servicesStaff(
                mode = "freelancer",
                countryCode = loc.countryCode,
                city = loc.city,
                perPage = 40,
                sort = "rating",
            )
        }.onSuccess { resp ->
            rows = resp.staff
            loading = false
        }.onFailure {
            // Uses a fixed message when the exception carries none.
            errorMessage = it.message ?: "Could not load experts"
            loading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Experts") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                        )
                    }
                },
            )
        },
        containerColor = GlColors.Background,
    ) { pad ->
        when {
            // The branch order matters because loading is checked first, so rows from an earlier
            // load stay hidden while a reload runs.
            loading ->
                Text(
                    "Loading experts…",
                    modifier = Modifier.padding(pad).padding(16.dp),
                )
            errorMessage != null ->
                Column(modifier = Modifier.padding(pad).padding(16.dp)) {
                    // The !! cannot fail here because this branch runs only when errorMessage is
                    // non-null, and the delegated property cannot be smart-cast.
                    Text(errorMessage!!, color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(12.dp))
                    SecondaryCtaPair(
                        "Retry",
                        { reloadNonce++ },
                        "Back",
                        onBack,
                    )
                }
            // A successful load with no rows gets its own message, separate from the error view,
            // but offers the same Retry and Back actions.
            rows.isEmpty() ->
                Column(modifier = Modifier.padding(pad).padding(16.dp)) {
                    Text(
                        "No experts nearby yet. Try another market country in Settings.",
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                    SecondaryCtaPair(
                        "Retry",
                        { reloadNonce++ },
                        "Back",
                        onBack,
                    )
                }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(pad),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    val rowList = rows
                    // Keys must be unique within the list. Rows use uuid when present and fall
                    // back to their position otherwise.
                    itemsIndexed(rowList, key = { index, it -> it.uuid ?: index }) { _, dto ->
                        Column(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Rows without a uuid are still shown, but taps on them do
                                        // nothing.
                                        val bid = dto.uuid ?: return@clickable
                                        // Uses the same "Expert" fallback as the visible title, so
                                        // the opened screen gets the name the user tapped.
                                        onOpenStaff(bid, dto.displayName ?: "Expert")
                                    }
                                    .padding(vertical = 8.dp),
                        ) {
                            Text(dto.displayName ?: "Expert", fontWeight = FontWeight.SemiBold)
                            // For example, city "Lisbon" and countryCode "PT" give "Lisbon · PT".
                            // If both are null, or the joined text is blank, the line reads
                            // "Freelancer".
                            val line =
                                listOfNotNull(dto.city, dto.countryCode)
                                    .joinToString(" · ")
                                    .ifBlank { "Freelancer" }
                            Text(
                                line,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

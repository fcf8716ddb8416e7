/*
 * Shows each trip from the trips state as a tappable row in a lazy list and opens that trip's chat
 * when a row is tapped. Each tap launches a coroutine in the given scope that calls
 * humsaferOpenChat with the trip's uuid. On success, the returned conversation uuid and a title go
 * to onOpenChat. On failure, the error message is written into errorState for the caller to show.
 */
package com.qualeno.messenger.ui.apps

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.HumsaferTripDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Acts as the content lambda for a lazy list, so callers pass an instance where a LazyListScope
 * block is expected.
 */
internal class TripsListContent(
    private val trips: MutableState<List<HumsaferTripDto>>,
    private val scope: CoroutineScope,
    private val api: MessengerApi,
    private val onOpenChat: (String, String) -> Unit,
    private val errorState: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Row keys must be unique within the list: uuid first, then the row index for rows
        // without one.
        listScope.itemsIndexed(
            trips.value,
            key = { index, trip -> trip.uuid ?: index },
        ) { _, trip ->
            Column(
                modifier = Modifier.fillMaxWidth().clickable {
                    // Rows without a uuid are still listed, but tapping them does nothing.
                    val tripUuid = trip.uuid ?: return@clickable
                    scope.launch {
                        runCatching {
                            api.humsaferOpenChat(tripUuid)
                        }.onSuccess { res ->
                            res.conversationUuid?.let { conv ->
                                onOpenChat(conv, res.title ?: trip.title ?: "Humsafer")
                            }
                        }.onFailure { error ->
                            errorState.value = error.message ?: "Chat unavailable"
                        }
                    }
                }.padding(vertical = 8.dp),
            ) {
                Text(
                    text = trip.title ?: "Trip",
                    fontWeight = FontWeight.SemiBold,
                )
                // Null parts are dropped, so fromCity "A" and toCity "B" with nothing else gives
                // "From A · to B". When every part is null, the subtitle is an empty line that is
                // still rendered.
                val subtitle = listOfNotNull(
                    trip.fromCity?.let { "From $it" },
                    trip.toCity?.let { "to $it" },
                    trip.travelDate,
                    trip.authorName,
                ).joinToString(" · ")
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Null or blank notes leave out the whole Text.
                trip.notes?.takeIf { it.isNotBlank() }?.let { notes ->
                    Text(
                        text = notes,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // This hint appears on every row, including rows without a uuid.
                Text(
                    text = "Tap to chat",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

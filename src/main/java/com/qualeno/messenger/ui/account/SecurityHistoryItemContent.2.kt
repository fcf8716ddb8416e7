package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.SecurityHistoryItemDto

import kotlinx.coroutines.CoroutineScope

/** Lazy list item content for one security history entry, with an optional dismiss button. */
internal class SecurityHistoryItemContent(
    private val items: List<SecurityHistoryItemDto>,
    private val dismissBusyId: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val auth: AuthRepository,
    private val itemsState: MutableState<List<SecurityHistoryItemDto>>,
    private val historyEmpty: MutableState<Boolean>,
    private val dismissRetryHint: MutableState<Boolean>,
    private val dismissErrorHint: MutableState<Boolean>,
    private val retryHint: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val dismissBusyHint: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, the list passed at construction rather than itemsState.
        val dto = items[index]
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the text the remaining width so the dismiss button keeps its size.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title is preferred. The fallback joins event and channel with " · " and
                // appends purpose only when it is present. For example, event "login" with channel
                // "sms" and no purpose gives "login · sms".
                val line =
                    dto.title
                        ?: ((dto.event ?: "") + " · " + (dto.channel ?: "") + (dto.purpose?.let { " · $it" } ?: ""))
                Text(line, style = MaterialTheme.typography.titleSmall)
                dto.subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // A blank email is skipped, not shown as an empty line.
                if (!dto.email.isNullOrBlank()) {
                    Text(dto.email ?: "", style = MaterialTheme.typography.bodySmall)
                }
                Text(dto.createdAt ?: "", style = MaterialTheme.typography.labelSmall)
                dto.ipAddress?.let { Text("IP: $it", style = MaterialTheme.typography.labelSmall) }
                Spacer(Modifier.height(4.dp))
            }
            // A null canDismiss still counts as dismissible, so only an explicit false hides the
            // button. An id is also required, because dismissal acts on a specific entry.
            val canDismiss = dto.canDismiss != false && dto.id != null
            if (canDismiss) {
                // The button is disabled while any dismiss is in flight or the list is loading, so
                // only one dismiss runs at a time.
                TextButton(
                    onClick = {
                        SecurityHistoryDismissClick(
                            dto = dto,
                            scope = scope,
                            dismissBusyId = dismissBusyId,
                            auth = auth,
                            itemsState = itemsState,
                            historyEmpty = historyEmpty,
                            dismissRetryHint = dismissRetryHint,
                            dismissErrorHint = dismissErrorHint,
                            retryHint = retryHint,
                            error = error,
                        )
                    },
                    enabled = dismissBusyId.value == null && !loading.value,
                ) {
                    SecurityHistoryDismissLabel(dto, dismissBusyId, dismissBusyHint)
                }
            }
        }
    }
}

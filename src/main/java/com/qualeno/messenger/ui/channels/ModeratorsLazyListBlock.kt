/*
 * Adds one lazy-list row per promotable follower, each showing the follower's name and either a
 * Promote button or an inline "Promoting…" spinner. Busy state is shared across all rows through
 * busyUserId and busyAction, so one row's in-flight operation changes how every other row renders.
 * Clicking a button runs a ModeratorPromoteAction, which receives the same shared state objects,
 * the repository and the channel id that this block holds. Reading those MutableState values
 * inside the item content makes each row recompose when they change.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelMemberDto

import kotlin.Unit

import kotlinx.coroutines.CoroutineScope

/**
 * Promotable follower candidates, one row each with a promote button.
 */
internal class ModeratorsLazyListBlock(
    val promotable: List<ChannelMemberDto>,
    val busyUserId: MutableState<Long?>,
    val busyAction: MutableState<String>,
    val scope: CoroutineScope,
    val error: MutableState<String?>,
    val softWarn: MutableState<String?>,
    val lastFailKind: MutableState<String?>,
    val channels: com.qualeno.messenger.data.ChannelRepository,
    val channelUuid: String,
    val onChanged: () -> Unit,
    val flash: MutableState<String?>,
    val lastFailUserId: MutableState<Long?>,
    val lastFailName: MutableState<String?>,
    val hasRoster: Boolean,
    val loading: MutableState<Boolean>,
    val moderators: MutableState<List<ChannelMemberDto>>,
    val hint: MutableState<String?>,
    val followers: MutableState<List<ChannelMemberDto>>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Rows are keyed by userId, falling back to the DTO's hashCode when the id is null. For
        // example, a follower with userId 42 gets key 42.
        scope.items(
            items = promotable,
            key = { it.userId ?: it.hashCode() },
        ) { mod ->
            val uid = mod.userId
            // This row counts as busy when the shared busy id equals this follower's id.
            val busyHere = busyUserId.value == uid
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight pushes the spinner or button to the row's end. A null name is shown
                // as "Follower".
                Text(mod.name ?: "Follower", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // The spinner appears only when both checks pass. If the same user is busy with
                // any other action, the button branch renders instead, and the button stays
                // disabled because busyUserId is non-null.
                if (busyHere && busyAction.value == "promote") {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                        Text(
                            "Promoting\u2026",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                } else {
                    // A new action object is built on each recomposition of this row. It shares
                    // the state objects rather than copying their values, so its updates reach
                    // every row.
                    val action = ModeratorPromoteAction(
                        uid = uid,
                        mod = mod,
                        scope = this@ModeratorsLazyListBlock.scope,
                        busyUserId = busyUserId,
                        busyAction = busyAction,
                        error = error,
                        softWarn = softWarn,
                        lastFailKind = lastFailKind,
                        channels = channels,
                        channelUuid = channelUuid,
                        onChanged = onChanged,
                        flash = flash,
                        lastFailUserId = lastFailUserId,
                        lastFailName = lastFailName,
                        hasRoster = hasRoster,
                        loading = loading,
                        moderators = moderators,
                        hint = hint,
                        followers = followers,
                    )
                    // Any in-flight operation disables every Promote button, because any non-null
                    // busyUserId fails the check. This allows only one operation at a time. Rows
                    // without an id are always disabled.
                    TextButton(
                        onClick = action,
                        enabled = uid != null && busyUserId.value == null,
                    ) { Text("Promote") }
                }
            }
        }
    }
}

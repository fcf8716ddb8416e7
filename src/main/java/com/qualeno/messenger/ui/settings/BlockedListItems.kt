/*
 * Renders each blocked user as a lazy-list item: a row of identity text on the left and an unblock
 * button on the right. The instance itself is the list's content function, and it reads three
 * shared state holders. While an unblock or a load is under way, every button is disabled. A click
 * only records the chosen row in pendingUnblock and makes no request.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Content of the blocked contacts [LazyColumn]: one row per blocked user with an unblock button.
 */
internal class BlockedListItems(
    private val filtered: List<BlockedRow>,
    private val unblocking: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val pendingUnblock: MutableState<BlockedRow?>,
) : (LazyListScope) -> Unit {
    /**
     * Called with the list scope, it adds one item per entry of filtered, in the order given.
     */
    override fun invoke(scope: LazyListScope) {
        // The key ties each item's composed state to its row when filtered shrinks or reorders;
        // keys must be unique, since a lazy list fails at runtime on a duplicate key.
        scope.items(
            items = filtered,
            key = { row -> row.rowKey },
        ) { row ->
            val user = row.user
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // weight(1f) gives the text column all width the button leaves free, so long names
                // wrap instead of pushing the button off.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The fallback goes to nickname only when name is null; an empty but non-null
                    // name is shown as is, and "User" appears only when both are null.
                    val name = user.name ?: user.nickname ?: "User"
                    Text(
                        text = name,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // A ready-made usernameDisplay is used verbatim; otherwise username gets an
                    // "@" prefix, so "alice" becomes "@alice".
                    val un = user.usernameDisplay
                        ?: user.username?.let { "@$it" }
                    // This hides a null or blank result, but an empty username still yields "@",
                    // which is not blank and is shown.
                    if (!un.isNullOrBlank()) {
                        Text(
                            text = un,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    // Unlike the username and blockedAt, the phone is shown whenever it is
                    // non-null, even if blank.
                    user.phone?.let { phone ->
                        Text(
                            text = phone,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // The timestamp text is shown unformatted after "Blocked " and only when
                    // non-blank.
                    row.blockedAt?.takeIf { it.isNotBlank() }?.let { at ->
                        Text(
                            text = "Blocked $at",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Reading both .value fields during composition subscribes the item, so buttons
                // re-enable as soon as unblocking and loading both turn false.
                Button(
                    enabled = !unblocking.value && !loading.value,
                    onClick = { pendingUnblock.value = row },
                ) {
                    Text("Unblock")
                }
            }
        }
    }
}

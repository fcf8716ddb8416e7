/*
 * Supplies the trailing actions for the broadcast detail top bar as a composable row-scoped
 * lambda. Refresh calls reloadBroadcastDetail with the shared state holders. Manage and Delete
 * only set the editMembers and confirmDelete flags.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.api.BroadcastListDto
import kotlinx.coroutines.CoroutineScope

/**
 * All fields are state holders or values the caller shares with the screen, so writes here show up
 * wherever those states are read.
 */
internal class BroadcastDetailTopBarActions(
        private val scope: CoroutineScope,
        private val loading: MutableState<Boolean>,
        private val broadcast: BroadcastRepository,
        private val listUuid: String,
        private val list: MutableState<BroadcastListDto?>,
        private val error: MutableState<String?>,
        private val busy: MutableState<Boolean>,
        private val editMembers: MutableState<Boolean>,
        private val confirmDelete: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
        @Composable
        override fun invoke(rowScope: RowScope) {
                // Refresh is enabled only when neither loading nor busy is true.
                TextButton(
                        onClick = {
                                reloadBroadcastDetail(scope, loading, broadcast, listUuid, list, error)
                        },
                        enabled = !loading.value && !busy.value,
                ) {
                        // Reading loading.value here makes the label recompose, showing "…" while
                        // a reload runs.
                        Text(if (loading.value) "…" else "Refresh", color = MaterialTheme.colorScheme.onPrimary)
                }
                TextButton(onClick = { editMembers.value = true }) { Text("Manage") }
                // Tapping the icon only raises confirmDelete; nothing here deletes the list.
                IconButton(onClick = { confirmDelete.value = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete list")
                }
        }
}

/*
 * Draws the top bar's action buttons from the folder's lock and selection state. While unlocked
 * and browsing, it shows cloud, grid toggle and settings buttons. While unlocked and selecting,
 * with at least one id chosen, it shows export and delete buttons. While locked, it shows none.
 */
package com.qualeno.messenger.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.LockFolderStore

// Top bar actions: browsing actions while unlocked, bulk actions while selecting.
internal class LockFolderToolTopBarActions(
    private val unlocked: MutableState<Boolean>,
    private val selectMode: MutableState<Boolean>,
    private val showCloud: MutableState<Boolean>,
    private val store: LockFolderStore,
    private val gridView: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
    private val context: Context,
    private val error: MutableState<String>,
    private val confirmDelete: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Both states are read once, so both checks below see the same values during this
        // composition.
        val unlockedVal = unlocked.value
        val inSelect = selectMode.value
        if (unlockedVal && !inSelect) {
            // remember keeps one handler instance across recompositions, while the grid handler on
            // the next line is rebuilt on every recomposition.
            IconButton(onClick = remember { LockFolderToolOpenCloud(showCloud) }) { Icon(Icons.Default.Cloud, contentDescription = "Cloud") }
            IconButton(onClick = LockFolderToolToggleGrid(store, gridView)) { LockFolderToolGridIcon(gridView) }
            IconButton(onClick = remember { LockFolderToolOpenSettings(showSettings) }) { Icon(Icons.Default.Settings, contentDescription = "Settings") }
        }
        // Requiring a non-empty selection hides the bulk buttons until at least one item is
        // chosen.
        if (unlockedVal && inSelect && selected.value.isNotEmpty()) {
            IconButton(onClick = LockFolderToolDeleteSelected(selected, store, context, error)) { Icon(Icons.Default.Share, contentDescription = "Export") }
            IconButton(onClick = remember { LockFolderToolConfirmDelete(confirmDelete) }) { Icon(Icons.Default.Delete, contentDescription = "Delete") }
        }
    }
}

/*
 * Shows a modal bottom sheet for choosing stickers. With no repository it offers only a flow of
 * built-in emoji. Otherwise it creates all tray state as remembered Compose states here and passes
 * the same state objects to the action classes and lazy-content builders, so whatever one handler
 * writes is redrawn across the sheet. A reload action is built from these states, run once per
 * repository, and reused by Retry. The four dialogs after the sheet are opened by states the
 * handlers set: managePack, removeConfirmPack, confirmClearRecents and confirmClearFavorites.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerPackDto
import com.qualeno.messenger.data.api.StickerRecentDto
import com.qualeno.messenger.ui.chat.BUILTIN_STICKERS

/**
 * The sticker tray: recents and frequent stickers, favorites, the installed packs (a tap selects one,
 * a long press manages it: favorite, hide from the tray, remove), and the grid of the selected pack or
 * of the built-in emoji. A tap hands the sticker to [onPickSticker]; a long press on a sticker marks it
 * favorite. The buttons open GIFs, GIF search, the pack store and sticker making. Its rows, cells and
 * actions are the ui/stickers fragments.
 */
@Composable
fun StickerTraySheet(
    repository: StickerPackRepository?,
    onDismiss: () -> Unit,
    onPickSticker: (StickerPick) -> Unit,
    onPickGif: () -> Unit,
    onSearchGif: () -> Unit,
    onShowBrowse: () -> Unit,
    onShowMake: () -> Unit,
) {
    // The early return at the end of this branch keeps the stores, states and reload below from
    // being created while there is no repository.
    if (repository == null) {
        // Without the pack repository only the built-in emoji are offered.
        ModalBottomSheet(onDismissRequest = onDismiss) {
            FlowRow(Modifier.padding(12.dp)) {
                for (emoji in BUILTIN_STICKERS) {
                    // A tap builds a StickerPick with only the emoji set and does not close the
                    // sheet here; closing is left to the caller through onDismiss.
                    Text(emoji, fontSize = 30.sp, modifier = Modifier.clickable { onPickSticker(StickerPick(emoji = emoji)) }.padding(6.dp))
                }
            }
        }
        return
    }
    // A non-null local copy of the repository, captured by every action built below.
    val repo: StickerPackRepository = repository
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both stores are remembered, so they are built once from the context of the first composition
    // and shared by every handler after that.
    val store = remember { StickerRecentsStore(context) }
    val manageStore = remember { StickerPackManageStore(context) }
    // Starts empty and shows nothing until the reload fills it.
    val installed = remember { mutableStateOf<List<StickerPackDto>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    // softWarn and error share one banner, and error wins when both are set.
    val softWarn = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // A short status line shown under the banner by the flash.value line.
    val flash = remember { mutableStateOf<String?>(null) }
    // -1: the built-in emoji; else the index of an installed pack.
    val selectedPackIndex = remember { mutableIntStateOf(-1) }
    val remoteRecents = remember { mutableStateOf<List<StickerRecentDto>>(emptyList()) }
    val frequent = remember { mutableStateOf<List<StickerRecentDto>>(emptyList()) }
    val hideRecents = remember { mutableStateOf(false) }
    // These lists are read from the store only on first composition; after that, a handler that
    // changes the store must also write these states or the tray shows stale lists.
    val localRecent = remember { mutableStateOf(store.recent()) }
    val favorites = remember { mutableStateOf(store.favorites()) }
    // A non-null managePack opens the manage dialog below. manageBusy disables its buttons and the
    // remove dialog's button while a request runs.
    val managePack = remember { mutableStateOf<StickerPackDto?>(null) }
    val manageBusy = remember { mutableStateOf(false) }
    val manageError = remember { mutableStateOf<String?>(null) }
    // A non-null value opens the remove confirmation; the manage dialog's Remove button only moves
    // the pack here.
    val removeConfirmPack = remember { mutableStateOf<StickerPackDto?>(null) }
    val confirmClearRecents = remember { mutableStateOf(false) }
    val confirmClearFavorites = remember { mutableStateOf(false) }
    // A new action object is built on each recomposition but holds the same state objects, so the
    // effect, Retry and any later call all act on one set of state.
    val reload = ReloadPacksAction(
        repo, scope, store, installed, loading, softWarn, error, manageStore, selectedPackIndex, remoteRecents,
        frequent, hideRecents, localRecent,
    )
    // Keyed on repo, the first load runs when the sheet enters composition and runs again only if
    // a different repository is passed.
    LaunchedEffect(repo) { reload() }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp).padding(bottom = 24.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = onPickGif) { Text("GIF") }
                TextButton(onClick = onSearchGif) { Text("Search GIFs") }
                TextButton(onClick = onShowBrowse) { Text("Packs") }
                TextButton(onClick = onShowMake) { Text("Make") }
            }
            // If error is "x" and softWarn is "y", "x" is shown. Dismiss is handed both states.
            val problem = error.value ?: softWarn.value
            if (problem != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(problem, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                    // Retry is disabled while loading.value is true, so it cannot be pressed while
                    // a load is in progress.
                    TextButton(onClick = reload, enabled = !loading.value) { Text("Retry") }
                    TextButton(onClick = DismissTrayAction(error, softWarn)) { Text("Dismiss") }
                }
            }
            flash.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }

            // The server's recents, or the device's while it has none.
            val displayRecents = remoteRecents.value.ifEmpty { localRecent.value.map { StickerRecentDto(emoji = it) } }
            // While recents are hidden, the whole section is replaced by one button. Otherwise the
            // section appears if either list has items, so frequent stickers alone are enough to
            // show it.
            if (hideRecents.value) {
                TextButton(onClick = ShowRecentsAgain(hideRecents, flash)) { Text("Show recents") }
            } else if (displayRecents.isNotEmpty() || frequent.value.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Recent", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
                    // Clear only opens the confirmation dialog; nothing is deleted until that
                    // dialog is confirmed.
                    TextButton(onClick = ShowClearRecentsConfirm(confirmClearRecents)) { Text("Clear") }
                }
                // Both rows add items to one LazyRow, so recents and frequent stickers scroll
                // together as one strip.
                LazyRow {
                    displayRecentsRow(
                        displayRecents, favorites, repo, scope, onPickSticker, loading, remoteRecents, frequent,
                        hideRecents, softWarn, store, localRecent, error, flash,
                    )
                    frequentRecentsRow(
                        frequent, favorites, repo, scope, onPickSticker, loading, remoteRecents, hideRecents,
                        softWarn, store, localRecent, error, flash,
                    )
                }
            }
            // The section is hidden when there are no favorites. The favorites state is still
            // passed to every row and grid, so a long press there can add the first favorite.
            if (favorites.value.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Favorites", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
                    TextButton(onClick = ConfirmClearFavoritesAction(confirmClearFavorites)) { Text("Clear") }
                }
                LazyRow(
                    content = RecentsLazyRowContent(
                        favorites, store, repo, scope, onPickSticker, loading, localRecent, hideRecents,
                        remoteRecents, frequent, softWarn, error, flash,
                    ),
                )
            }
            // The Emoji item selects index -1. PackListContent adds one item per installed pack to
            // the same LazyListScope through invoke(this).
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                item {
                    TextButton(onClick = SelectPackAction(-1, selectedPackIndex)) { Text("Emoji") }
                }
                PackListContent(installed, selectedPackIndex, managePack).invoke(this)
            }
            // Cells are at least 56dp wide, and the grid is capped at 320dp tall so it scrolls
            // inside the sheet.
            LazyVerticalGrid(GridCells.Adaptive(56.dp), Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                // getOrNull turns -1, or a stale index, into null. For example, index 3 after the
                // list shrinks to 2 packs falls back to the built-in emoji grid.
                val pack = installed.value.getOrNull(selectedPackIndex.intValue)
                if (pack != null) {
                    StickerGridContent(
                        pack.stickers, favorites, repo, scope, onPickSticker, loading, softWarn, store, localRecent,
                        hideRecents, remoteRecents, frequent, error, flash,
                    ).invoke(this)
                } else {
                    BuiltinGridContent(
                        BUILTIN_STICKERS, favorites, store, repo, scope, onPickSticker, loading, localRecent,
                        hideRecents, remoteRecents, frequent, softWarn, error, flash,
                    ).invoke(this)
                }
            }
        }
    }

    // trayEnabled is read from manageStore on each recomposition and passed to both the toggle
    // action and its label, so the two see the same value.
    managePack.value?.let { pack ->
        val trayEnabled = manageStore.isEnabled(pack.uuid)
        // The title falls back from title to name, then to "Stickers".
        AlertDialog(
            onDismissRequest = ClearManagePackAndError(managePack, manageError),
            title = { Text(pack.title ?: pack.name ?: "Stickers") },
            text = manageError.value?.let { msg -> { Text(msg) } },
            confirmButton = {
                Column {
                    TextButton(
                        onClick = LaunchFavoriteUpdate(
                            pack.uuid, repo, scope, manageBusy, manageError, pack, store, installed, loading, softWarn,
                            error, manageStore, selectedPackIndex, remoteRecents, frequent, hideRecents, localRecent,
                            managePack, flash,
                        ),
                        enabled = !manageBusy.value,
                    ) { FavoriteButtonLabel(pack) }
                    // Receives the trayEnabled value read above, the same value its label shows.
                    TextButton(
                        onClick = TrayVisibilityToggleAction(
                            pack.uuid, manageStore, trayEnabled, repo, scope, store, installed, loading, softWarn, error,
                            selectedPackIndex, remoteRecents, frequent, hideRecents, localRecent, managePack,
                            manageError, flash,
                        ),
                        enabled = !manageBusy.value,
                    ) { TrayToggleLabel(trayEnabled) }
                    // Remove does not delete anything; it hands the pack to the confirmation
                    // dialog below.
                    TextButton(
                        onClick = RemoveConfirmAction(pack, removeConfirmPack, managePack, manageError),
                        enabled = !manageBusy.value,
                    ) { Text("Remove") }
                }
            },
            dismissButton = {
                TextButton(onClick = ClearManagePackAndError(managePack, manageError)) { Text("Cancel") }
            },
        )
    }

    // The confirm label reads "Removing…" while manageBusy is true.
    removeConfirmPack.value?.let { pack ->
        AlertDialog(
            onDismissRequest = CancelRemoveAction(removeConfirmPack, manageError),
            title = { Text(pack.title ?: pack.name ?: "Stickers") },
            text = manageError.value?.let { msg -> { Text(msg) } },
            confirmButton = {
                TextButton(
                    onClick = StickerPackManageAction(
                        pack.uuid, repo, scope, manageBusy, manageError, flash, store, installed, loading, softWarn,
                        error, manageStore, selectedPackIndex, remoteRecents, frequent, hideRecents, localRecent,
                        removeConfirmPack,
                    ),
                    enabled = !manageBusy.value,
                ) { Text(if (manageBusy.value) "Removing…" else "Remove") }
            },
            dismissButton = {
                TextButton(onClick = CancelRemoveAction(removeConfirmPack, manageError)) { Text("Cancel") }
            },
        )
    }

    // Opened by the Clear button of the recents header. The clear action is given the store, both
    // recents lists and hideRecents.
    if (confirmClearRecents.value) {
        AlertDialog(
            onDismissRequest = DismissClearRecentsAction(confirmClearRecents),
            title = { Text("Clear recents?") },
            confirmButton = {
                TextButton(onClick = ClearRecentsAction(store, localRecent, remoteRecents, hideRecents, confirmClearRecents, flash)) {
                    Text("Clear")
                }
            },
            dismissButton = { TextButton(onClick = DismissClearRecentsAction(confirmClearRecents)) { Text("Cancel") } },
        )
    }

    // Opened by the Clear button of the favorites header. The clear action receives the store and
    // the favorites state.
    if (confirmClearFavorites.value) {
        AlertDialog(
            onDismissRequest = DismissClearFavoritesAction(confirmClearFavorites),
            title = { Text("Clear favorites?") },
            confirmButton = {
                TextButton(onClick = ClearFavoritesAction(store, favorites, confirmClearFavorites, flash)) { Text("Clear") }
            },
            dismissButton = { TextButton(onClick = DismissClearFavoritesAction(confirmClearFavorites)) { Text("Cancel") } },
        )
    }
}

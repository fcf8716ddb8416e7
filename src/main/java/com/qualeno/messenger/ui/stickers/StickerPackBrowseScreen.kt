/*
 * Builds the sticker pack store screen and the steps behind it. The composable remembers every
 * piece of screen state as a MutableState and hands those states to small action objects and
 * top-level functions, which write to them from coroutines in the screen's scope. A search change
 * runs refreshPacks, which numbers each load, asks the repository for the store index and fills
 * the installed list (put in the local order) and the discover list. Add, favorite and remove each
 * go through packAction, which lets only one pack be busy at a time, records a failed step so
 * Retry can run it again, and reloads the store on success.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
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
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StickerPackDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The sticker pack store: search, the Discover / Installed / Favorites tabs, add, remove (confirmed),
 * favorite, hide from the tray and reorder (installed tab), retry of the last failed step, and
 * "+ Sticker" to make a pack from photos. Its rows and actions are the ui/stickers fragments.
 */
@Composable
fun StickerPackBrowseScreen(repository: StickerPackRepository, onBack: () -> Unit) {
    // Needed only to build the StickerPackManageStore, which keeps the local pack order and tray
    // visibility.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so every arrange call during this composition uses the same store instance.
    val manageStore = remember { StickerPackManageStore(context) }
    val query = remember { mutableStateOf("") }
    val tab = remember { mutableIntStateOf(0) }
    val installed = remember { mutableStateOf<List<StickerPackDto>>(emptyList()) }
    val discover = remember { mutableStateOf<List<StickerPackDto>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    // Non-null while a pack step runs; packAction refuses new steps then, and the Retry and
    // remove-confirm buttons are disabled.
    val busyUuid = remember { mutableStateOf<String?>(null) }
    // Text such as "Adding…" that the busy pack's row shows in place of its Add or Remove button.
    val busyAction = remember { mutableStateOf<String?>(null) }
    val flash = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val softWarn = remember { mutableStateOf<String?>(null) }
    // Holds "refresh", "install", "favorite" or "remove", or null when nothing failed; Retry
    // appears only when it is set, and retryLastFail branches on it.
    val lastFailKind = remember { mutableStateOf<String?>(null) }
    // The pack of the failed step; a failed load sets it to null, so retry takes the load branch.
    val lastFailUuid = remember { mutableStateOf<String?>(null) }
    // The favorite value the failed favorite step wanted, so Retry sends the same value again.
    val lastFailWantFavorite = remember { mutableStateOf(false) }
    // Load counter; refreshPacks drops any answer whose number is no longer the current one.
    val refreshSeq = remember { mutableStateOf(0) }
    // Key of the list below; changing it makes the rows compose again after a local reorder.
    val orderTick = remember { mutableIntStateOf(0) }
    // Non-null while the remove confirmation dialog is open for that pack.
    val removeTarget = remember { mutableStateOf<StickerPackDto?>(null) }
    val createOpen = remember { mutableStateOf(false) }
    // Worked out on each composition and passed by value, so an action object sees the value from
    // when it was built. For example, with both lists empty a failed load goes to error rather
    // than softWarn.
    val hasPacks = installed.value.isNotEmpty() || discover.value.isNotEmpty()

    // The remember calls above run before this return, so query, tab and the lists keep their
    // values while the maker is open.
    if (createOpen.value) {
        // Back or a created pack returns to the store, whose load then runs again.
        CreateStickerFromPhotoScreen(
            packsRepo = repository,
            onBack = { createOpen.value = false },
            onCreated = { createOpen.value = false },
        )
        return
    }

    // Keyed on the query, so the first composition and every edit start a load. The load is
    // launched in the screen scope rather than the effect scope, so a restarted effect does not
    // cancel the older load; the refreshSeq check drops its answer instead.
    LaunchedEffect(query.value) {
        RefreshPacksAction(
            scope = scope, hasPacks = hasPacks, refreshSeq = refreshSeq, loading = loading, softWarn = softWarn,
            error = error, packsRepo = repository, query = query, manageStore = manageStore, installed = installed,
            discover = discover, lastFailKind = lastFailKind, lastFailUuid = lastFailUuid,
        ).invoke()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Sticker packs") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    BrowseTopBarActions(
                        createOpen, busyUuid, loading, scope, hasPacks, refreshSeq, softWarn, error, repository,
                        query, manageStore, installed, discover, lastFailKind, lastFailUuid,
                    ).invoke(this)
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = query.value,
                onValueChange = QueryChangeHandler(query),
                label = { Text("Search packs") },
                singleLine = true,
                trailingIcon = { ClearSearchButton(query, loading) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            )
            // Tab indices 0, 1 and 2 match the branches of the when that picks the shown list
            // below.
            TabRow(selectedTabIndex = tab.intValue) {
                listOf("Discover", "Installed", "Favorites").forEachIndexed { i, label ->
                    Tab(selected = tab.intValue == i, onClick = { tab.intValue = i }, text = { Text(label) })
                }
            }
            // A hard error wins over a soft warning, so at most one message line shows.
            val problem = error.value ?: softWarn.value
            if (problem != null) {
                Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(problem, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                    // Retry is enabled only when no pack step is busy and no load is running, so
                    // it cannot overlap either.
                    if (lastFailKind.value != null) {
                        TextButton(
                            onClick = RetryLastFailAction(
                                lastFailKind, lastFailUuid, scope, busyUuid, busyAction, flash, error, softWarn,
                                repository, hasPacks, refreshSeq, loading, query, manageStore, installed, discover,
                                removeTarget, lastFailWantFavorite,
                            ),
                            enabled = busyUuid.value == null && !loading.value,
                        ) { RetryLabel(lastFailKind).invoke(this) }
                    }
                    // Dismiss shows with every message, including messages with no retry record.
                    TextButton(onClick = DismissHonestyAction(error, softWarn, lastFailKind, lastFailUuid, lastFailWantFavorite)) {
                        Text("Dismiss")
                    }
                }
            }
            // The last success message, such as "Pack added to your stickers", shown under the
            // message line.
            flash.value?.let { Text(it, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) }
            // The Favorites tab filters the installed list; a pack whose isFavorite is null counts
            // as not favorite.
            val shown = when (tab.intValue) {
                0 -> discover.value
                1 -> installed.value
                else -> installed.value.filter { it.isFavorite == true }
            }
            // A reorder or a tray toggle re-reads the local order and visibility.
            key(orderTick.intValue) {
                LazyColumn {
                    items(count = shown.size) { i ->
                        with(
                            PackBrowseItemContent(
                                shown, manageStore, installed.value, busyUuid, busyAction, tab, installed, orderTick,
                                flash, removeTarget, scope, error, softWarn, lastFailKind, repository, hasPacks,
                                lastFailUuid, refreshSeq, loading, query, discover, lastFailWantFavorite,
                            ),
                        ) { invoke(i) }
                    }
                }
            }
        }
    }

    // The dialog's text shows error only when it is set. Because removePack clears removeTarget
    // only on success, a failed remove keeps the dialog open with its message. An outside tap and
    // Cancel run the same action.
    removeTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = DismissAndClearRemoveTargetAction(error, softWarn, lastFailKind, lastFailUuid, lastFailWantFavorite, removeTarget),
            title = { Text(target.title ?: target.name ?: "Stickers") },
            text = error.value?.let { msg -> { Text(msg) } },
            confirmButton = {
                TextButton(
                    onClick = ConfirmRemovePackAction(
                        scope, busyUuid, busyAction, flash, error, softWarn, lastFailKind, repository, removeTarget,
                        lastFailUuid, hasPacks, refreshSeq, loading, query, manageStore, installed, discover, target,
                    ),
                    enabled = busyUuid.value == null,
                ) { RemoveButtonLabel(busyUuid, target).invoke(this) }
            },
            dismissButton = {
                TextButton(onClick = DismissAndClearRemoveTargetAction(error, softWarn, lastFailKind, lastFailUuid, lastFailWantFavorite, removeTarget)) {
                    Text("Cancel")
                }
            },
        )
    }
}

/** One pack of the store: its name and count, add or remove, and on installed packs favorite, tray visibility and order. */
@Composable
internal fun PackBrowseRow(
    pack: StickerPackDto,
    busy: Boolean,
    busyAction: String?,
    inInstalledTab: Boolean,
    enabled: Boolean,
    showMoveUp: Boolean,
    showMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onToggleEnabled: () -> Unit,
    onAction: () -> Unit,
    onFavorite: () -> Unit,
) {
    // A pack shown from the installed tab counts as installed even when its own installed flag is
    // null or false, so it gets Remove.
    val isInstalled = pack.installed == true || inInstalledTab
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Packs with no tray emoji show a box emoji.
            Text(pack.trayEmoji ?: "📦", fontSize = 22.sp)
            Column(Modifier.weight(1f).padding(start = 8.dp)) {
                Text(pack.title ?: pack.name ?: "Stickers")
                // stickerCount wins over the size of the stickers list. For example, a null count
                // with 12 stickers and hasAnimated true reads "12 stickers · animated".
                Text(
                    "${pack.stickerCount ?: pack.stickers.size} stickers" + if (pack.hasAnimated == true) " · animated" else "",
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // While busy the row shows the step label instead of Add or Remove, so that button
            // cannot start a second step; a null label shows "…".
            if (busy) {
                Text(busyAction ?: "…", style = MaterialTheme.typography.labelMedium)
            } else {
                TextButton(onClick = onAction) { Text(if (isInstalled) "Remove" else "Add") }
            }
        }
        // Favorite shows for any installed pack, but the tray toggle and the moves show only in
        // the installed tab. Favorite and the tray toggle are disabled while busy; the move
        // buttons are not.
        if (isInstalled) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = onFavorite, enabled = !busy) { FavoriteButtonLabel(pack) }
                if (inInstalledTab) {
                    TextButton(onClick = onToggleEnabled, enabled = !busy) { TrayToggleLabel(enabled) }
                    if (showMoveUp) TextButton(onClick = onMoveUp) { Text("↑") }
                    if (showMoveDown) TextButton(onClick = onMoveDown) { Text("↓") }
                }
            }
        }
    }
}

/** Loads the store for the query: the installed packs (in the local order) and the ones to discover. */
internal fun refreshPacks(
    scope: CoroutineScope,
    hasPacks: Boolean,
    refreshSeq: MutableState<Int>,
    loading: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    packsRepo: StickerPackRepository,
    query: MutableState<String>,
    manageStore: StickerPackManageStore,
    installed: MutableState<List<StickerPackDto>>,
    discover: MutableState<List<StickerPackDto>>,
    lastFailKind: MutableState<String?>,
    lastFailUuid: MutableState<String?>,
) {
    // Each load has its number; an answer for an older one (an earlier query) is dropped.
    val seq = refreshSeq.value + 1
    // The number is stored before launching, so a load that starts later replaces this one as
    // current.
    refreshSeq.value = seq
    loading.value = true
    scope.launch {
        // Reads query.value when the coroutine runs, not when refreshPacks was called.
        val result = runCatching { packsRepo.storeIndex(query.value) }
        // For example, a search "ca" is load 3 and "cat" is load 4; if load 3 answers last,
        // refreshSeq is 4, so it returns without touching the lists or loading.
        if (refreshSeq.value != seq) return@launch
        result.onSuccess { r ->
            installed.value = manageStore.arrange(r.installed)
            discover.value = r.discover
            error.value = null
            softWarn.value = null
            // Only a failed load's retry record is cleared here; a record left by a failed pack
            // step stays after a successful load.
            if (lastFailKind.value == "refresh") lastFailKind.value = null
        }.onFailure { e ->
            val msg = ApiError.message(e).ifBlank { "Couldn't load sticker packs." }
            // With packs on screen already the failure is a warning above them.
            if (hasPacks) softWarn.value = msg else error.value = msg
            // A null pack here sends a later retry to the load branch.
            lastFailKind.value = "refresh"
            lastFailUuid.value = null
        }
        // Reached after both outcomes, but only by the current load; a dropped load leaves loading
        // to the newer one.
        loading.value = false
    }
}

/**
 * Wraps refreshPacks as a no-argument function with its arguments fixed, hasPacks included, when
 * the object is built.
 */
internal class RefreshPacksAction(
    private val scope: CoroutineScope,
    private val hasPacks: Boolean,
    private val refreshSeq: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val packsRepo: StickerPackRepository,
    private val query: MutableState<String>,
    private val manageStore: StickerPackManageStore,
    private val installed: MutableState<List<StickerPackDto>>,
    private val discover: MutableState<List<StickerPackDto>>,
    private val lastFailKind: MutableState<String?>,
    private val lastFailUuid: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = refreshPacks(
        scope, hasPacks, refreshSeq, loading, softWarn, error, packsRepo, query, manageStore, installed, discover,
        lastFailKind, lastFailUuid,
    )
}

/** The top bar's "+ Sticker": opens the maker, or closes it. */
internal class CreateOpenToggle(private val createOpen: MutableState<Boolean>) : () -> Unit {
    /**
     * One function both opens the photo sticker maker and closes it.
     */
    override fun invoke() {
        createOpen.value = !createOpen.value
    }
}

/**
 * Runs one pack step: the pack is busy with [label] meanwhile (one at a time); a failure is shown with
 * a retry of [kind] for [u].
 */
private fun packAction(
    scope: CoroutineScope,
    busyUuid: MutableState<String?>,
    busyAction: MutableState<String?>,
    label: String,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    lastFailUuid: MutableState<String?>,
    kind: String,
    u: String,
    block: suspend () -> Unit,
    onDone: () -> Unit,
) {
    // A second step while one runs returns at once, with no message and no retry record.
    if (busyUuid.value != null) return
    // The busy marks and the cleared messages are set before launching, so the row and the message
    // line change on the next frame.
    busyUuid.value = u
    busyAction.value = label
    error.value = null
    softWarn.value = null
    scope.launch {
        runCatching { block() }
            .onSuccess {
                // The retry record is cleared before onDone, which starts a reload of its own.
                lastFailKind.value = null
                lastFailUuid.value = null
                onDone()
            }
            .onFailure { e ->
                if (e is CancellationException) throw e
                // A blank API message falls back to the generic text.
                error.value = ApiError.message(e).ifBlank { "Couldn't update the pack." }
                lastFailKind.value = kind
                lastFailUuid.value = u
            }
        // Cleared after both outcomes, once onDone has already started the reload.
        busyUuid.value = null
        busyAction.value = null
    }
}

/**
 * Runs install under "Adding…" with retry kind "install"; on success it sets the flash and reloads
 * the store.
 */
internal fun installPack(
    scope: CoroutineScope,
    busyUuidState: MutableState<String?>,
    busyActionState: MutableState<String?>,
    flashState: MutableState<String?>,
    errorState: MutableState<String?>,
    softWarnState: MutableState<String?>,
    lastFailKindState: MutableState<String?>,
    packsRepo: StickerPackRepository,
    hasPacks: Boolean,
    lastFailUuidState: MutableState<String?>,
    refreshSeqState: MutableState<Int>,
    loadingState: MutableState<Boolean>,
    queryState: MutableState<String>,
    manageStore: StickerPackManageStore,
    installedState: MutableState<List<StickerPackDto>>,
    discoverState: MutableState<List<StickerPackDto>>,
    u: String,
) = packAction(
    scope, busyUuidState, busyActionState, "Adding…", errorState, softWarnState, lastFailKindState, lastFailUuidState,
    "install", u, { packsRepo.install(u) },
) {
    flashState.value = "Pack added to your stickers"
    refreshPacks(
        scope, hasPacks, refreshSeqState, loadingState, softWarnState, errorState, packsRepo, queryState, manageStore,
        installedState, discoverState, lastFailKindState, lastFailUuidState,
    )
}

internal fun favoritePack(
    scope: CoroutineScope,
    busyUuidState: MutableState<String?>,
    busyActionState: MutableState<String?>,
    flashState: MutableState<String?>,
    errorState: MutableState<String?>,
    softWarnState: MutableState<String?>,
    lastFailKindState: MutableState<String?>,
    lastFailWantFavoriteState: MutableState<Boolean>,
    packsRepo: StickerPackRepository,
    lastFailUuidState: MutableState<String?>,
    hasPacks: Boolean,
    refreshSeqState: MutableState<Int>,
    loadingState: MutableState<Boolean>,
    queryState: MutableState<String>,
    manageStore: StickerPackManageStore,
    installedState: MutableState<List<StickerPackDto>>,
    discoverState: MutableState<List<StickerPackDto>>,
    u: String,
    wantFavorite: Boolean,
    notInstalledYet: Boolean,
) {
    // Stored before packAction, so retry can send the same value even when this call is refused
    // because another pack is busy.
    lastFailWantFavoriteState.value = wantFavorite
    packAction(
        scope, busyUuidState, busyActionState, "Saving…", errorState, softWarnState, lastFailKindState, lastFailUuidState,
        "favorite", u,
        {
            // A pack not yet installed is installed in the same step, so a failure in either call
            // is recorded as "favorite".
            if (notInstalledYet) packsRepo.install(u)
            packsRepo.setFavorite(u, wantFavorite)
        },
    ) {
        // The flash text follows the requested value, not the value the server returns.
        flashState.value = if (wantFavorite) "Favorited · pinned in tray" else "Unfavorited"
        refreshPacks(
            scope, hasPacks, refreshSeqState, loadingState, softWarnState, errorState, packsRepo, queryState, manageStore,
            installedState, discoverState, lastFailKindState, lastFailUuidState,
        )
    }
}

internal fun removePack(
    scope: CoroutineScope,
    busyUuid: MutableState<String?>,
    busyAction: MutableState<String?>,
    flash: MutableState<String?>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    packsRepo: StickerPackRepository,
    removeTarget: MutableState<StickerPackDto?>,
    lastFailUuid: MutableState<String?>,
    hasPacks: Boolean,
    refreshSeq: MutableState<Int>,
    loading: MutableState<Boolean>,
    query: MutableState<String>,
    manageStore: StickerPackManageStore,
    installed: MutableState<List<StickerPackDto>>,
    discover: MutableState<List<StickerPackDto>>,
    pack: StickerPackDto,
) {
    // A pack without a uuid does nothing, and the dialog stays open.
    val u = pack.uuid ?: return
    packAction(
        scope, busyUuid, busyAction, "Removing…", error, softWarn, lastFailKind, lastFailUuid, "remove", u,
        { packsRepo.uninstall(u) },
    ) {
        flash.value = "Pack removed from your stickers"
        // The dialog closes only here, after a successful uninstall.
        removeTarget.value = null
        refreshPacks(
            scope, hasPacks, refreshSeq, loading, softWarn, error, packsRepo, query, manageStore, installed, discover,
            lastFailKind, lastFailUuid,
        )
    }
}

/** Runs again the step that failed last ([lastFailKind] for [lastFailUuid]); a failed load loads again. */
internal fun retryLastFail(
    lastFailKind: MutableState<String?>,
    lastFailUuid: MutableState<String?>,
    scope: CoroutineScope,
    busyUuid: MutableState<String?>,
    busyAction: MutableState<String?>,
    flash: MutableState<String?>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    packsRepo: StickerPackRepository,
    hasPacks: Boolean,
    refreshSeq: MutableState<Int>,
    loading: MutableState<Boolean>,
    query: MutableState<String>,
    manageStore: StickerPackManageStore,
    installed: MutableState<List<StickerPackDto>>,
    discover: MutableState<List<StickerPackDto>>,
    removeTarget: MutableState<StickerPackDto?>,
    lastFailWantFavorite: MutableState<Boolean>,
) {
    // Each pack branch needs a uuid; a "refresh" record, a null kind, or a kind with a null uuid
    // all fall to the reload in the else branch.
    val u = lastFailUuid.value
    when {
        lastFailKind.value == "install" && u != null -> installPack(
            scope, busyUuid, busyAction, flash, error, softWarn, lastFailKind, packsRepo, hasPacks, lastFailUuid,
            refreshSeq, loading, query, manageStore, installed, discover, u,
        )
        // Retry passes false for notInstalledYet, so the retried step calls only setFavorite.
        lastFailKind.value == "favorite" && u != null -> favoritePack(
            scope, busyUuid, busyAction, flash, error, softWarn, lastFailKind, lastFailWantFavorite, packsRepo,
            lastFailUuid, hasPacks, refreshSeq, loading, query, manageStore, installed, discover, u,
            lastFailWantFavorite.value, false,
        )
        // The pack to remove is the dialog's target if open, else the installed entry with that
        // uuid, else a bare pack with only the uuid, which is all removePack reads.
        lastFailKind.value == "remove" && u != null -> removePack(
            scope, busyUuid, busyAction, flash, error, softWarn, lastFailKind, packsRepo, removeTarget, lastFailUuid,
            hasPacks, refreshSeq, loading, query, manageStore, installed, discover,
            removeTarget.value ?: installed.value.firstOrNull { it.uuid == u } ?: StickerPackDto(uuid = u),
        )
        else -> refreshPacks(
            scope, hasPacks, refreshSeq, loading, softWarn, error, packsRepo, query, manageStore, installed, discover,
            lastFailKind, lastFailUuid,
        )
    }
}

/** Clears the error, the warning and what a retry would run. */
internal fun dismissHonesty(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    lastFailUuid: MutableState<String?>,
    lastFailWantFavorite: MutableState<Boolean>,
) {
    // Clears the retry record along with both messages, so Retry does not show again until the
    // next failure.
    error.value = null
    softWarn.value = null
    lastFailKind.value = null
    lastFailUuid.value = null
    lastFailWantFavorite.value = false
}

/** Puts [installed] in the local order again (after a move or a tray toggle) and ticks [orderTick]. */
internal fun refreshLocalOrder(
    manageStore: StickerPackManageStore,
    orderTick: MutableIntState,
    installed: MutableState<List<StickerPackDto>>,
) {
    // Re-sorts the list already loaded, with no server call, after a move or a tray toggle changes
    // the stored order.
    installed.value = manageStore.arrange(installed.value)
    // The new tick is the list's key, so the rows compose again and read the order and visibility
    // afresh.
    orderTick.intValue++
}

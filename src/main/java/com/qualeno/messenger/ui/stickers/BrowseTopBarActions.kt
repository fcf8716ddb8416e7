/*
 * Draws the sticker browse screen's two top-bar text buttons, "+ Sticker" and "Refresh", from one
 * holder of shared MutableState objects. The create button's click handler is a remembered
 * CreateOpenToggle over createOpen. The refresh handler is a RefreshPacksAction built on every
 * composition from the scope, repository, store and the states it needs. Both buttons read
 * busyUuid, and refresh also reads loading, so their enabled flags are re-evaluated when those
 * states change.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.api.StickerPackDto
import kotlinx.coroutines.CoroutineScope

internal class BrowseTopBarActions(
    private val createOpen: MutableState<Boolean>,
    private val busyUuid: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val hasPacks: Boolean,
    private val refreshSeq: MutableState<Int>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val packsRepo: StickerPackRepository,
    private val query: MutableState<String>,
    private val manageStore: StickerPackManageStore,
    private val installed: MutableState<List<StickerPackDto>>,
    private val discover: MutableState<List<StickerPackDto>>,
    private val lastFailKind: MutableState<String?>,
    private val lastFailUuid: MutableState<String?>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // remember has no key here, so the first CreateOpenToggle is kept across recompositions,
        // even if a different createOpen is passed in later.
        TextButton(
            onClick = remember { CreateOpenToggle(createOpen) },
            enabled = busyUuid.value == null,
        ) { androidx.compose.material3.Text("+ Sticker") }
        // This handler is not remembered, so each recomposition creates a new RefreshPacksAction,
        // and hasPacks is the fixed Boolean this holder was built with.
        TextButton(
            onClick = RefreshPacksAction(
                scope = scope,
                hasPacks = hasPacks,
                refreshSeq = refreshSeq,
                loading = loading,
                softWarn = softWarn,
                error = error,
                packsRepo = packsRepo,
                query = query,
                manageStore = manageStore,
                installed = installed,
                discover = discover,
                lastFailKind = lastFailKind,
                lastFailUuid = lastFailUuid,
            ),
            enabled = !loading.value && busyUuid.value == null,
        ) { Text("Refresh") }
    }
}

package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Toggles the "Starred" chip. When the filter is switched on while no
 * starred uuids are known and no load is running, they are fetched via
 * [reloadStarred].
 */
internal class StarredFilterClick(
    private val starredOnlyState: MutableState<Boolean>,
    private val starredUuidsState: MutableState<Set<String>>,
    private val starredBusyState: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val scope: CoroutineScope,
    private val conversationUuid: String,
    private val starredErrorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The flag is flipped first so the check below sees the new value.
        setStarredOnly(starredOnlyState, !isStarredOnly(starredOnlyState))
        // Turning the filter off never fetches. An empty set counts as unknown, so with zero
        // starred items every switch-on fetches again. The busy check skips a second request while
        // one is running.
        if (isStarredOnly(starredOnlyState) &&
            starredUuids(starredUuidsState).isEmpty() &&
            !isStarredBusy(starredBusyState)
        ) {
            reloadStarred(
                repository = features,
                scope = scope,
                starredBusy = starredBusyState,
                conversationUuid = conversationUuid,
                starredUuids = starredUuidsState,
                starredError = starredErrorState,
            )
        }
    }
}

package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto

import kotlinx.coroutines.CoroutineScope

/**
 * Binds doUnstar's arguments into a () -> Unit click handler.
 */
internal class UnstarAction(
    private val retryUuid: String,
    private val scope: CoroutineScope,
    private val unstarringUuid: MutableState<String?>,
    private val toggleError: MutableState<String?>,
    private val features: FeaturesRepository,
    private val items: MutableState<List<StarredItemDto>>,
    private val banner: MutableState<String?>,
    private val toggleRetryUuid: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Four arguments are MutableState<String?>, so a swapped order still compiles; keep this
        // order.
        doUnstar(scope, unstarringUuid, toggleError, features, items, banner, toggleRetryUuid, retryUuid)
    }
}

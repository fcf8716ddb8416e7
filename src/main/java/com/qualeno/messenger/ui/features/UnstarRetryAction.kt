/*
 * Retries an unstar for the uuid held in toggleRetryUuid by forwarding its shared states to
 * doUnstar.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto

import kotlinx.coroutines.CoroutineScope

internal class UnstarRetryAction(
    private val toggleRetryUuid: MutableState<String?>,
    private val scope: CoroutineScope,
    private val unstarringUuid: MutableState<String?>,
    private val toggleError: MutableState<String?>,
    private val features: FeaturesRepository,
    private val items: MutableState<List<StarredItemDto>>,
    private val banner: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // Read at click time rather than captured; a null value throws NullPointerException, so
        // invoke only while a retry uuid is set.
        val u = toggleRetryUuid.value!!
        doUnstar(scope, unstarringUuid, toggleError, features, items, banner, toggleRetryUuid, u)
    }
}

/*
 * Click action that reloads the communities list by passing the coroutine scope, the repository
 * and every state holder to refreshCommunities.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto

import kotlinx.coroutines.CoroutineScope

internal class CommunitiesRefreshAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val communities: MutableState<List<CommunityDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Each state holder is passed as a MutableState rather than as its current value, so
        // refreshCommunities can update the same loading, list, error and retry flags that the
        // screen reads.
        refreshCommunities(
            scope = scope,
            loading = loading,
            features = features,
            communities = communities,
            error = error,
            loadRetryPending = loadRetryPending,
        )
    }
}

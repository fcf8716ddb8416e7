package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the state handles so refreshCommunities can run as a plain () -> Unit click handler.
 */
internal class CommunitiesRefreshAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val communities: MutableState<List<CommunityDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // All states are passed through unchanged. This action keeps nothing of its own.
        refreshCommunities(
            scope,
            loading,
            features,
            communities,
            error,
            loadRetryPending,
        )
    }
}

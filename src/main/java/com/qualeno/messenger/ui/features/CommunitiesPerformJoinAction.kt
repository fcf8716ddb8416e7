/*
 * Packs everything a join needs into a lambda with no arguments, so a button can start performJoin
 * without knowing its parameters. That covers the coroutine scope, the repository, the code input,
 * the join dialog flags and the list, loading and detail states. All work and state changes happen
 * inside performJoin, and this class only forwards its fields in a fixed order.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto
import kotlinx.coroutines.CoroutineScope

internal class CommunitiesPerformJoinAction(
    private val scope: CoroutineScope,
    private val joinCode: MutableState<String>,
    private val joinError: MutableState<String?>,
    private val joinRetryPending: MutableState<Boolean>,
    private val joinConfirmOpen: MutableState<Boolean>,
    private val joinOpen: MutableState<Boolean>,
    private val joinBusy: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val joinBanner: MutableState<String?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val communities: MutableState<List<CommunityDto>>,
    private val loadRetryPending: MutableState<Boolean>,
    private val detailUuid: MutableState<String?>,
) : () -> Unit {
    /**
     * The arguments are passed by position. Several of them share a type, such as joinOpen and
     * joinBusy, so a change in performJoin's parameter order would still compile but pass the
     * wrong states. Keep this list matched to its signature.
     */
    override fun invoke() {
        performJoin(
            scope,
            joinCode,
            joinError,
            joinRetryPending,
            joinConfirmOpen,
            joinOpen,
            joinBusy,
            features,
            joinBanner,
            error,
            loading,
            communities,
            loadRetryPending,
            detailUuid,
        )
    }
}

/*
 * Bundles the community list screen's join state, repository and coroutine scope into one
 * no-argument callback that starts a join. Each captured object is forwarded unchanged to the
 * shared performJoin function, so this class holds no logic of its own. CommunitiesRetryJoinAction
 * forwards the identical list in the same order, so both callbacks run the same join path.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto
import kotlinx.coroutines.CoroutineScope

internal class CommunitiesJoinAction(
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
) : Function0<Unit> {
    override fun invoke() {
        // The argument order must match performJoin's parameter list, since several neighbouring
        // parameters share the same MutableState type and a swap would still compile.
        performJoin(scope, joinCode, joinError, joinRetryPending, joinConfirmOpen, joinOpen, joinBusy, features, joinBanner, error, loading, communities, loadRetryPending, detailUuid)
    }
}

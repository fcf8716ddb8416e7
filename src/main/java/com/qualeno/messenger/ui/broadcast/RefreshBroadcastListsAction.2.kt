package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.api.BroadcastListDto
import com.qualeno.messenger.data.api.BroadcastPolicyDto
import com.qualeno.messenger.data.api.BroadcastQuotaDto
import com.qualeno.messenger.data.api.PlanMetersDto
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps one refresh of the broadcast lists as a () -> Unit so it can be passed straight to
 * onClick. The nine state holders are captured at construction and forwarded unchanged on each
 * call.
 */
internal class RefreshBroadcastListsAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val broadcast: BroadcastRepository,
    private val lists: MutableState<List<BroadcastListDto>>,
    private val quota: MutableState<BroadcastQuotaDto?>,
    private val planMeters: MutableState<PlanMetersDto?>,
    private val policy: MutableState<BroadcastPolicyDto?>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Each call starts a new refresh. Nothing here stops calls from overlapping.
     */
    override fun invoke() {
        refreshBroadcastLists(
            scope,
            loading,
            broadcast,
            lists,
            quota,
            planMeters,
            policy,
            error,
            loadRetryPending
        )
    }
}

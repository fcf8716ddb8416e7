/*
 * Wraps refreshBroadcastLists in a callback with no arguments, so a refresh can be passed wherever
 * a plain function is expected. The class holds the coroutine scope, the repository and the state
 * holders for loading, lists, quota, plan meters, policy, error and the retry flag. Each call
 * passes these same holders on, so any results are written to the states the screen reads.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.api.BroadcastListDto
import com.qualeno.messenger.data.api.BroadcastPolicyDto
import com.qualeno.messenger.data.api.BroadcastQuotaDto
import com.qualeno.messenger.data.api.PlanMetersDto

import kotlinx.coroutines.CoroutineScope

/**
 * The fields are references to state holders, not copies of values. Each call works on their
 * current contents.
 */
internal class RefreshBroadcastListsAction(
    private val scope:            CoroutineScope,
    private val loading:          MutableState<Boolean>,
    private val broadcast:        BroadcastRepository,
    private val lists:            MutableState<List<BroadcastListDto>>,
    private val quota:            MutableState<BroadcastQuotaDto?>,
    private val planMeters:       MutableState<PlanMetersDto?>,
    private val policy:           MutableState<BroadcastPolicyDto?>,
    private val error:            MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) : () -> Unit {

    /**
     * loading and loadRetryPending are both MutableState<Boolean>. Named arguments keep the two
     * from being swapped without warning.
     */
    override fun invoke() {
        refreshBroadcastLists(
            scope            = scope,
            loading          = loading,
            broadcast        = broadcast,
            lists            = lists,
            quota            = quota,
            planMeters       = planMeters,
            policy           = policy,
            error            = error,
            loadRetryPending = loadRetryPending,
        )
    }
}

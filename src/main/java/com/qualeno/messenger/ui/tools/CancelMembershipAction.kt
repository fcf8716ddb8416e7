/*
 * Wraps the cancel-membership call as a no-argument function object so it can be passed straight
 * to an onClick parameter; it holds only references, never copies of the shared state.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LeadVerifyPlanDto
import com.qualeno.messenger.data.api.LeadVerifyStatusResponse
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

/** Cancels the current membership. */
internal class CancelMembershipAction(
    private val scope: CoroutineScope,
    private val api: MessengerApi,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val status: MutableState<LeadVerifyStatusResponse?>,
    private val plans: MutableState<List<LeadVerifyPlanDto>?>,
) : () -> Unit {
    /**
     * Each call forwards the same captured scope, API client and five state holders, so repeated
     * clicks act on the same screen state.
     */
    override fun invoke() = cancelMembership(
        scope,
        api,
        info,
        error,
        loading,
        status,
        plans,
    )
}

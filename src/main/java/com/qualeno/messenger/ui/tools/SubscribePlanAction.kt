/*
 * Binds one plan to the subscribe call as a no-argument click handler, so each plan's button can
 * get its own callback. The plan is fixed when the handler is built, while the provider is passed
 * as its state holder rather than a string, so a later provider switch is not frozen into the
 * handler.
 */
package com.qualeno.messenger.ui.tools

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LeadVerifyPlanDto
import com.qualeno.messenger.data.api.LeadVerifyStatusResponse
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

/** Subscribes to [plan] with the selected provider. */
internal class SubscribePlanAction(
    private val plan: LeadVerifyPlanDto,
    private val scope: CoroutineScope,
    private val api: MessengerApi,
    private val context: Context,
    private val provider: MutableState<String>,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val status: MutableState<LeadVerifyStatusResponse?>,
    private val plans: MutableState<List<LeadVerifyPlanDto>?>,
) : () -> Unit {
    /**
     * The arguments go to subscribe in that function's own order, with the plan last rather than
     * first as in the constructor; keep the order in step if either signature changes.
     */
    override fun invoke() = subscribe(
        scope,
        api,
        context,
        provider,
        info,
        error,
        loading,
        status,
        plans,
        plan,
    )
}

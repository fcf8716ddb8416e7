/*
 * Handles a click on one plan by recording its slug as busy and launching a coroutine in the given
 * scope. A slug equal to "free" launches CancelPlanSubscription. Any other slug first clears the
 * error and info states, then launches SubscribePlan. Both blocks are handed the shared Compose
 * states, the scope and the catalog cache, so they can change those values after launch.
 */
package com.qualeno.messenger.ui.settings

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.PlanEntitlementStore
import com.qualeno.messenger.data.PlansCatalogCache
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PlanDto
import com.qualeno.messenger.data.api.PlansCatalogResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlanClickAction(
    private val plan: PlanDto,
    private val scope: CoroutineScope,
    private val busySlugState: MutableState<String?>,
    private val api: MessengerApi,
    private val ents: PlanEntitlementStore?,
    private val infoState: MutableState<String?>,
    private val activity: Activity?,
    private val catalogState: MutableState<PlansCatalogResponse?>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val catalogCache: PlansCatalogCache,
    private val context: Context,
    private val pendingStripeSubIdState: MutableState<Long?>,
    private val pendingCheckoutSessionIdState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // A plan with a null slug is ignored: nothing is marked busy and no coroutine starts.
        val slug = plan.slug ?: return
        // The free plan is activated directly; paid plans go through checkout.
        if (slug == "free") {
            // Set before launching, so the slug is already busy when the block begins.
            busySlugState.value = slug
            scope.launch(block = CancelPlanSubscription(api, ents, infoState, activity, catalogState, busySlugState, scope, loadingState, errorState, catalogCache))
            return
        }
        busySlugState.value = slug
        // Unlike the free path, any earlier error and info messages are cleared before a paid plan
        // is started.
        errorState.value = null
        infoState.value = null
        // launch returns at once, so invoke does not wait for the subscription work to finish.
        scope.launch(block = SubscribePlan(api, slug, context, pendingStripeSubIdState, pendingCheckoutSessionIdState, infoState, ents, activity, scope, loadingState, errorState, catalogCache, catalogState, busySlugState))
    }
}

/*
 * Subscribes to the plan named by slug and copies the result into shared Compose state. In stripe
 * mode with a checkout URL, it opens the checkout link and stores the pending subscription and
 * session ids for a later confirmation. Otherwise it confirms at once, passing the sandbox token.
 * A finished confirmation updates info, entitlements and the secure window, then starts a plans
 * reload. A thrown error sets error, and busySlug is cleared after either success or failure.
 */
package com.qualeno.messenger.ui.settings

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.PlanEntitlementStore
import com.qualeno.messenger.data.PlansCatalogCache
import com.qualeno.messenger.data.PlansSandboxCatalog
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PlanConfirmBody
import com.qualeno.messenger.data.api.PlanSubscribeBody
import com.qualeno.messenger.data.api.PlansCatalogResponse
import com.qualeno.messenger.ui.util.LinkOpener

import kotlinx.coroutines.CoroutineScope

internal class SubscribePlan(
    private val api: MessengerApi,
    private val slug: String,
    private val context: Context,
    private val pendingStripeSubId: MutableState<Long?>,
    private val pendingCheckoutSessionId: MutableState<String?>,
    private val info: MutableState<String?>,
    private val entitlements: PlanEntitlementStore?,
    private val activity: Activity?,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val catalogCache: PlansCatalogCache,
    private val catalog: MutableState<PlansCatalogResponse?>,
    private val busySlug: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        runCatching {
            val sub = api.plansSubscribe(PlanSubscribeBody(slug))
            // A missing subscriptionId throws IllegalStateException, which runCatching turns into
            // the onFailure path.
            val subId = checkNotNull(sub.subscriptionId) { "No subscription_id" }
            // Both conditions must hold. Mode "stripe" with a null or blank checkoutUrl falls
            // through to immediate confirmation.
            if (sub.mode == "stripe" && !sub.checkoutUrl.isNullOrBlank()) {
                // Stripe: open checkout and leave confirmation to the user's later "Confirm paid" tap
                LinkOpener.open(context, sub.checkoutUrl)
                setPendingStripeSubId(pendingStripeSubId, subId)
                setPendingCheckoutSessionId(pendingCheckoutSessionId, sub.checkoutSessionId)
                setInfo(info, sub.message ?: "Complete Stripe Checkout, then tap Confirm paid")
                // Returning null tells onSuccess that nothing was confirmed yet, so it only clears
                // busySlug.
                null
            } else {
                api.plansConfirm(PlanConfirmBody(subId, sub.sandboxToken))
            }
        }.onSuccess { confirm ->
            confirm?.let { c ->
                setInfo(info, c.message ?: "Activated")
                entitlements?.applyCurrent(c.current)
                // Comparing with true makes a null entitlements store give false.
                applySecureWindow(activity, entitlements?.secureFlag == true)
                reloadPlans(scope, loading, error, catalogCache, catalog, api, entitlements, activity, info)
            }
            // Runs after both the Stripe hand-off and a confirmation.
            setBusySlug(busySlug, null)
        }.onFailure {
            setError(error, PlansSandboxCatalog.subscribeFailMessage(it))
            setBusySlug(busySlug, null)
        }
    }
}

private fun setPendingStripeSubId(s: MutableState<Long?>, v: Long?) { s.value = v }

private fun setPendingCheckoutSessionId(s: MutableState<String?>, v: String?) { s.value = v }

private fun setInfo(info: MutableState<String?>, value: String?) { info.value = value }

private fun setBusySlug(busySlug: MutableState<String?>, value: String?) { busySlug.value = value }

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }

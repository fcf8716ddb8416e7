/*
 * Cancels the current plan through the API and copies the result into shared Compose state
 * holders. On success it updates info, the entitlement store, the secure-window setting and the
 * held catalog's current plan, then starts a plans reload. On failure it writes an error message
 * instead. Both branches clear busySlug.
 */
package com.qualeno.messenger.ui.settings

import android.app.Activity

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.PlanEntitlementStore
import com.qualeno.messenger.data.PlansCatalogCache
import com.qualeno.messenger.data.PlansSandboxCatalog
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PlansCatalogResponse

import kotlinx.coroutines.CoroutineScope

internal class CancelPlanSubscription(
    private val api: MessengerApi,
    private val entitlements: PlanEntitlementStore?,
    private val info: MutableState<String?>,
    private val activity: Activity?,
    private val catalog: MutableState<PlansCatalogResponse?>,
    private val busySlug: MutableState<String?>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val catalogCache: PlansCatalogCache,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Any throwable from plansCancel goes to onFailure rather than escaping, so the error and
        // busySlug state still get set.
        runCatching { api.plansCancel() }
            .onSuccess { cancel ->
                setInfo(info, cancel.message ?: "Back to Free")
                entitlements?.applyCurrent(cancel.current)
                // false is passed whatever cancel.current holds.
                applySecureWindow(activity, false)
                val c = readCatalog(catalog)
                // Only current is replaced in the held catalog, and a null catalog stays null. A
                // null cancel.current keeps the old value: with cancel.current = null and a
                // catalog whose current is X, current stays X.
                setCatalog(catalog, c?.copy(current = cancel.current ?: readCatalog(catalog)?.current))
                setBusySlug(busySlug, null)
                reloadPlans(scope, loading, error, catalogCache, catalog, api, entitlements, activity, info)
            }
            .onFailure {
                setError(error, PlansSandboxCatalog.subscribeFailMessage(it))
                setBusySlug(busySlug, null)
            }
    }
}

private fun setInfo(info: MutableState<String?>, value: String?) { info.value = value }

private fun readCatalog(catalog: MutableState<PlansCatalogResponse?>): PlansCatalogResponse? = catalog.value

private fun setCatalog(catalog: MutableState<PlansCatalogResponse?>, value: PlansCatalogResponse?) { catalog.value = value }

private fun setBusySlug(busySlug: MutableState<String?>, value: String?) { busySlug.value = value }

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }

/*
 * Wraps reloadPlans as a no-argument callback. It captures the scope, state holders, cache, API,
 * entitlement store and activity that reloadPlans takes, so callers can pass it wherever a () ->
 * Unit is expected.
 */
package com.qualeno.messenger.ui.settings

import android.app.Activity

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.PlanEntitlementStore
import com.qualeno.messenger.data.PlansCatalogCache
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PlansCatalogResponse

import kotlinx.coroutines.CoroutineScope

internal class ReloadPlansAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val catalogCache: PlansCatalogCache,
    private val catalog: MutableState<PlansCatalogResponse?>,
    private val api: MessengerApi,
    private val ents: PlanEntitlementStore?,
    private val activity: Activity,
    private val info: MutableState<String?>,
) : () -> Unit {
    /**
     * Each call forwards the same captured objects, and the activity here is non-null.
     */
    override fun invoke() = reloadPlans(scope, loading, error, catalogCache, catalog, api, ents, activity, info)
}

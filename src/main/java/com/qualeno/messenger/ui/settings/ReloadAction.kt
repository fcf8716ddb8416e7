/*
 * Wraps a plans reload as a no-argument function object, so it can be passed anywhere a plain ()
 * -> Unit callback is expected. Each invoke forwards every captured field unchanged to
 * reloadPlans, and the class adds no logic of its own.
 */
package com.qualeno.messenger.ui.settings

import android.app.Activity

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.PlanEntitlementStore
import com.qualeno.messenger.data.PlansCatalogCache
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PlansCatalogResponse

import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields are the caller's own state objects, held by reference. ents is nullable
 * and is passed on as is.
 */
internal class ReloadAction(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val catalogCache: PlansCatalogCache,
    private val catalogState: MutableState<PlansCatalogResponse?>,
    private val api: MessengerApi,
    private val ents: PlanEntitlementStore?,
    private val activity: Activity,
    private val infoState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        reloadPlans(
            scope = scope,
            loadingState = loadingState,
            errorState = errorState,
            catalogCache = catalogCache,
            catalogState = catalogState,
            api = api,
            ents = ents,
            activity = activity,
            infoState = infoState,
        )
    }
}

/*
 * Confirms a pending subscription with the server, then refreshes the plans catalog. invoke reads
 * the pending subscription id and checkout session id from shared Compose state, marks the confirm
 * as busy, clears the old error and launches the network call in the given scope. On success it
 * applies the returned current entitlement, sets the secure-window flag on the activity, clears
 * both pending ids and reloads the catalog. On failure it shows an error and leaves the pending
 * ids set, so a later invoke confirms the same subscription again.
 */
package com.qualeno.messenger.ui.settings

import android.app.Activity

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.PlanEntitlementStore
import com.qualeno.messenger.data.PlansCatalogCache
import com.qualeno.messenger.data.PlansSandboxCatalog
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PlanConfirmBody
import com.qualeno.messenger.data.api.PlansCatalogResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubscribeAction(
    private val scope: CoroutineScope,
    private val stripeSubIdState: MutableState<Long?>,
    private val confirmBusyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val api: MessengerApi,
    private val sessionIdState: MutableState<String?>,
    private val ents: PlanEntitlementStore?,
    private val infoState: MutableState<String?>,
    private val activity: Activity,
    private val loadingState: MutableState<Boolean>,
    private val catalogCache: PlansCatalogCache,
    private val catalogState: MutableState<PlansCatalogResponse?>,
) : () -> Unit {
    override fun invoke() {
        // Nothing to confirm until a pending subscription id exists.
        val id = readStripeSubId(stripeSubIdState) ?: return
        // Busy is raised synchronously, before the coroutine starts, and is lowered on both the
        // success and failure paths.
        setConfirmBusy(confirmBusyState, true)
        setError(errorState, null)
        scope.launch {
            // runCatching turns any exception thrown by plansConfirm into the onFailure branch
            // below.
            runCatching {
                api.plansConfirm(
                    PlanConfirmBody(
                        subscriptionId = id,
                        checkoutSessionId = readSessionId(sessionIdState),
                    ),
                )
            }.onSuccess { ack ->
                setInfo(infoState, ack.message ?: "Activated")
                // With no entitlement store, ents is null, so the apply is skipped and secureFlag
                // == true yields false for applySecureWindow.
                ents?.applyCurrent(ack.current)
                applySecureWindow(activity, ents?.secureFlag == true)
                // The pending ids are cleared only after a confirmed success, so a later invoke
                // finds no id and returns early.
                setStripeSubId(stripeSubIdState, null)
                setSessionId(sessionIdState, null)
                setConfirmBusy(confirmBusyState, false)
                // Busy is dropped before the reload starts, and the reload is given its own
                // loadingState.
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
            }.onFailure {
                setError(errorState, PlansSandboxCatalog.subscribeFailMessage(it))
                setConfirmBusy(confirmBusyState, false)
            }
        }
    }
}

/**
 * These helpers only read or write the value of the given state. They are private to this file, so
 * WipeAction.kt declares its own setError and setInfo.
 */
private fun readStripeSubId(s: MutableState<Long?>): Long? = s.value

private fun setConfirmBusy(confirmBusy: MutableState<Boolean>, value: Boolean) { confirmBusy.value = value }

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }

private fun readSessionId(s: MutableState<String?>): String? = s.value

private fun setInfo(info: MutableState<String?>, value: String?) { info.value = value }

private fun setStripeSubId(s: MutableState<Long?>, v: Long?) { s.value = v }

private fun setSessionId(s: MutableState<String?>, v: String?) { s.value = v }

/*
 * Wraps one seller booking action as a no-argument callback: it stores the booking uuid, the
 * action string and the shared UI state holders, and on invoke hands them all to runAction.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceBookingDto

import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName", "LocalVariableName")
internal class SellerBookingActionLambda(
    private val uuid: String,
    private val action: String,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val bookings: MutableState<List<ServiceBookingDto>>,
    private val confirmAction: MutableState<Pair<String, String>?>
) : () -> Unit {
  override fun invoke() {
    val actionRunner = ::runAction
    // Arguments are positional, with the state holders first and uuid and action last, so their
    // order must match runAction's parameter list.
    actionRunner(scope, busy, commerce, info, error, loading, bookings, confirmAction, uuid, action)
  }
}

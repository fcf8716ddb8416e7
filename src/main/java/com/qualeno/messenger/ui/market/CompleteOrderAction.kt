/*
 * Wraps the complete-order flow in a no-argument function object that mirrors the cancel action
 * step for step. Invoking it sets the busy flag and calls the repository's complete endpoint in a
 * coroutine on the given scope. A success clears the confirmation id, shows the new status and
 * reloads the order list through reloadOrders with the same shared state holders. A failure only
 * sets the error text from ApiError.message.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.OrderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Completes the order [uuid], then reloads the order list; [busy] is cleared either way. */
internal class CompleteOrderAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val uuid: String,
    private val confirmCompleteUuid: MutableState<String?>,
    private val info: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val role: String,
    private val filter: MutableState<String?>,
    private val orders: MutableState<List<OrderDto>>,
    private val emptyHint: MutableState<String?>,
    private val pendingHonesty: MutableState<String?>,
    private val escrowHonesty: MutableState<String?>,
    private val completeHonesty: MutableState<String?>,
    private val cancelHonesty: MutableState<String?>,
    private val actionErrorHint: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        // Raised synchronously, so the busy flag changes before the coroutine has even started.
        busy.value = true
        scope.launch {
            // Any exception from the call becomes a failure result, so exactly one branch below
            // runs instead of the exception escaping.
            runCatching { commerce.completeOrder(uuid) }
                .onSuccess { updated ->
                    confirmCompleteUuid.value = null
                    // A null statusLabel falls back to "Completed — done".
                    info.value = "Completed — ${updated.statusLabel ?: "done"}"
                    reloadOrders(
                        scope, loading, commerce, role, filter, orders, emptyHint,
                        pendingHonesty, escrowHonesty, completeHonesty, cancelHonesty,
                        actionErrorHint, error
                    )
                }
                .onFailure { t -> error.value = ApiError.message(t) }
            // Reached after either branch, within the launched coroutine.
            busy.value = false
        }
    }
}

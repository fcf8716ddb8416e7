/*
 * A no-argument callback that asks CommerceRepository to deliver one order in a coroutine on the
 * given scope. It raises busy before launching and lowers it when the request ends. Success writes
 * a message to info and passes the shared list states to reload, while failure writes ApiError's
 * message to error.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.OrderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeliverOrderAction(
    private val order: OrderDto,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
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
) : Function0<Unit> {
    override fun invoke() {
        // An order without a uuid makes the call a no-op, so busy is never raised for it.
        val uuid = order.uuid ?: return
        busy.value = true
        scope.launch {
            runCatching { commerce.deliverOrder(uuid) }
                .onSuccess { delivered ->
                    info.value = "Delivered — " + (delivered.statusLabel ?: "escrow still held")
                    reload(
                        scope, loading, commerce, role, filter, orders, emptyHint,
                        pendingHonesty, escrowHonesty, completeHonesty, cancelHonesty,
                        actionErrorHint, error,
                    )
                }
                .onFailure { err -> error.value = ApiError.message(err) }
            // Runs after either branch, because runCatching turns a thrown exception into a
            // failure result instead of leaving the coroutine.
            busy.value = false
        }
    }
}

/*
 * Ships one order using the carrier and tracking text held in shared state. The request runs in a
 * coroutine launched on the given scope. Success clears the ship target, posts an info message and
 * refreshes orders through reloadOrders. Failure stores an ApiError message. In both cases busy is
 * cleared when the coroutine finishes.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.OrderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShipOrderAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val repository: CommerceRepository,
    private val uuid: String,
    private val shipCarrier: MutableState<String>,
    private val shipTracking: MutableState<String>,
    private val shipUuid: MutableState<String?>,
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
    override fun invoke() {
        // Busy is set before launching, so it is already true when invoke returns, even though the
        // request is still pending.
        busy.value = true
        scope.launch {
            runCatching {
                // Blank carrier or tracking input is sent as null.
                repository.shipOrder(
                    uuid,
                    shipCarrier.value.trim().takeIf { it.isNotBlank() },
                    shipTracking.value.trim().takeIf { it.isNotBlank() },
                )
            }.onSuccess { acted ->
                shipUuid.value = null
                // If statusLabel is null, the message reads "Shipped — escrow held".
                info.value = "Shipped — ${acted.statusLabel ?: "escrow held"}"
                reloadOrders(
                    scope, loading, repository, role, filter, orders,
                    emptyHint, pendingHonesty, escrowHonesty, completeHonesty,
                    cancelHonesty, actionErrorHint, error,
                )
            }.onFailure { cause -> error.value = ApiError.message(cause) }
            // This runs inside the coroutine after either outcome, so busy stays true until the
            // request has finished.
            busy.value = false
        }
    }
}

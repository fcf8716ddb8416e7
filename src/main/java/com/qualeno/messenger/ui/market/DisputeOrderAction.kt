/*
 * Opens a dispute on one order and writes the outcome into shared UI state. On success it clears
 * the dispute target, posts an info message and refreshes the list through reloadOrders. On
 * failure it stores an ApiError message. The operator is suspend, so the caller must run it inside
 * a coroutine.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.OrderDto
import kotlinx.coroutines.CoroutineScope

internal class DisputeOrderAction(
    private val repository: CommerceRepository,
    private val uuid: String,
    private val disputeReason: MutableState<String>,
    private val disputeUuid: MutableState<String?>,
    private val info: MutableState<String?>,
    private val scope: CoroutineScope,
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
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        runCatching {
            // The reason is trimmed before sending. Unlike the ship fields, a blank reason is
            // still sent as an empty string, not null.
            repository.disputeOrder(uuid, disputeReason.value.trim())
        }.onSuccess { disputed ->
            disputeUuid.value = null
            // If statusLabel is null, the message reads "Dispute opened — under review".
            info.value = "Dispute opened — ${disputed.statusLabel ?: "under review"}"
            reloadOrders(
                scope, loading, repository, role, filter, orders,
                emptyHint, pendingHonesty, escrowHonesty, completeHonesty,
                cancelHonesty, actionErrorHint, error,
            )
        }.onFailure { cause -> error.value = ApiError.message(cause) }
        // This runs after either branch, so busy is cleared on success and on failure alike.
        busy.value = false
    }
}

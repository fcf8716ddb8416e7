/*
 * Fills a LazyListScope with one OrderRow per order in the orders state. Each row gets its own
 * callbacks. Confirming delivery and shipping run inline coroutines against CommerceRepository,
 * and delivering uses DeliverOrderAction. The confirm-complete, confirm-cancel and dispute
 * callbacks only record the order's uuid in shared state. Every network callback raises the shared
 * busy flag before its request and lowers it afterwards, and each row reads that same flag.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.OrderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OrderListContent(
    private val orders: MutableState<List<OrderDto>>,
    private val isBuyer: Boolean,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val commerce: CommerceRepository,
    private val info: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val role: String,
    private val filter: MutableState<String?>,
    private val emptyHint: MutableState<String?>,
    private val pendingHonesty: MutableState<String?>,
    private val escrowHonesty: MutableState<String?>,
    private val completeHonesty: MutableState<String?>,
    private val cancelHonesty: MutableState<String?>,
    private val actionErrorHint: MutableState<String?>,
    private val error: MutableState<String?>,
    private val shipUuid: MutableState<String?>,
    private val shipTracking: MutableState<String>,
    private val shipCarrier: MutableState<String>,
    private val confirmCompleteUuid: MutableState<String?>,
    private val confirmCancelUuid: MutableState<String?>,
    private val disputeUuid: MutableState<String?>,
    private val disputeReason: MutableState<String>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // Takes one snapshot of the list, so the count and the index lookups below agree even if
        // orders is replaced while items are laid out.
        val items = orders.value
        var dtoKeyed: (OrderDto) -> Any = OrderKeySelector;
        // Keys come from OrderKeySelector applied to the item at each index, so Compose keeps a
        // row's state tied to its order when the list changes.
        lazyListScope.items(
          count = items.size,
          key = if (dtoKeyed != null) {
            { index: Int -> dtoKeyed(items[index]) }
          } else {
            null
          },
          contentType = { null },
        ) { index ->
          val order = items[index]
          OrderRow(
            order = order,
            isBuyer = isBuyer,
            busy = busy.value,
            onConfirmDelivery = confirmDelivery@{
                // An order without a uuid makes this callback a no-op.
                val uuid = order.uuid ?: return@confirmDelivery
                busy.value = true
                scope.launch {
                    runCatching { commerce.completeOrder(uuid) }
                        .onSuccess {
                            // The result of completeOrder is not used, and the message is fixed
                            // text.
                            info.value = "Delivery confirmed — seller has been paid"
                            reload(
                                scope, loading, commerce, role, filter, orders,
                                emptyHint, pendingHonesty, escrowHonesty,
                                completeHonesty, cancelHonesty, actionErrorHint, error,
                            )
                        }
                        .onFailure { err -> error.value = ApiError.message(err) }
                    busy.value = false
                }
            },
            onDeliver = DeliverOrderAction(
                order, scope, busy, commerce, info, loading, role, filter, orders,
                emptyHint, pendingHonesty, escrowHonesty, completeHonesty, cancelHonesty,
                actionErrorHint, error,
            ),
            canShip = order.status == "paid" || order.status == "address_provided",
            onShip = ship@{
                val uuid = order.uuid ?: return@ship
                busy.value = true
                scope.launch {
                    runCatching {
                        // Tracking and carrier are trimmed before sending, so whitespace typed
                        // into the shared fields never reaches the repository.
                        commerce.shipOrder(uuid, shipTracking.value.trim(), shipCarrier.value.trim())
                    }
                        .onSuccess { shipped ->
                            info.value = "Shipped — " +
                                (shipped.rendered?.primary ?: "tracking recorded")
                            // Cleared only on success, so a failed request leaves shipUuid and the
                            // typed fields unchanged.
                            shipUuid.value = null
                            reload(
                                scope, loading, commerce, role, filter, orders,
                                emptyHint, pendingHonesty, escrowHonesty,
                                completeHonesty, cancelHonesty, actionErrorHint, error,
                            )
                        }
                        .onFailure { err -> error.value = ApiError.message(err) }
                    // Lowered after success or failure alike, since runCatching keeps an exception
                    // from skipping this line.
                    busy.value = false
                }
            },
            onConfirmComplete = ConfirmCompleteAction(order, confirmCompleteUuid),
            onConfirmCancel = ConfirmCancelAction(order, confirmCancelUuid),
            onRaiseDispute = DisputeAction(order, disputeUuid, disputeReason),
          )
        }
    }
}

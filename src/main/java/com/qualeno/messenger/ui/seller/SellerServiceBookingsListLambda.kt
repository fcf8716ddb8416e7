/*
 * Supplies the content of a lazy list of service bookings: when invoked on a LazyListScope it adds
 * one item per visible booking, with key and content type looked up by index, and item content
 * built from the state holders, coroutine scope and repository this object was given.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaKt

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceBookingDto

import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName", "LocalVariableName")
internal class SellerServiceBookingsListLambda(
    private val visible: List<ServiceBookingDto>,
    private val busy: MutableState<Boolean>,
    private val confirmAction: MutableState<Pair<String, String>?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val commerce: CommerceRepository,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val bookings: MutableState<List<ServiceBookingDto>>
) : (LazyListScope) -> Unit {
  override fun invoke(listScope: LazyListScope) {
    val key: (ServiceBookingDto) -> Any = SellerBookingKeyNone
    val items: List<ServiceBookingDto> = visible
    val contentType: (ServiceBookingDto) -> Any? = SellerBookingTypeNone
    // Keys and content types are looked up per index from the visible bookings
    listScope.items(items.size, if (key != null) {
      // Adapts the booking-based key function to the index-based form that items expects, so index
      // 2 yields key(items[2]).
      val indexKey: (Int) -> Any = { index -> key(items[index]) }
      indexKey
    } else {
      null
    }, SellerBookingTypeFn(contentType, items), ComposableLambdaKt.composableLambdaInstance(-632812321, true, SellerBookingItemContent(items, busy, confirmAction, scope, commerce, info, error, loading, bookings)))
  }
}

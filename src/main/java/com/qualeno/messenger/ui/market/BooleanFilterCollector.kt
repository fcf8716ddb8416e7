/*
 * Drops each false value and passes every true one on to downstream, in order, inside the same
 * emit call.
 */
package com.qualeno.messenger.ui.market

import kotlinx.coroutines.flow.FlowCollector

/** Forwards only `true` values to [downstream]. */
class BooleanFilterCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) downstream.emit(value)
    }
}

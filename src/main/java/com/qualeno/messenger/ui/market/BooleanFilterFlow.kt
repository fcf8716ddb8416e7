/*
 * Each collect call collects upstream anew through a BooleanFilterCollector wrapping the caller's
 * collector, so that collector sees only true values.
 */
package com.qualeno.messenger.ui.market

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits only the `true` values of [upstream]. */
class BooleanFilterFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BooleanFilterCollector(collector))
    }
}

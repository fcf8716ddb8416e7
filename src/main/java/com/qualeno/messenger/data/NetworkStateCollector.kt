/*
 * Collects online states and calls syncNow only when the shared wasOnline flag goes from false to
 * true, so repeated true values trigger nothing.
 */
package com.qualeno.messenger.data

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class NetworkStateCollector(
    private val wasOnline: Ref.BooleanRef,
    private val coordinator: AppSyncCoordinator,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && !wasOnline.element) {
            coordinator.syncNow("network_restored")
        }
        wasOnline.element = value
    }
}

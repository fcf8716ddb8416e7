/*
 * Calls the coordinator's maybePruneMediaRetention directly and does not catch any failures.
 */
package com.qualeno.messenger.data

internal class PruneMediaRetentionJob(private val coordinator: AppSyncCoordinator) {
    fun execute() {
        coordinator.maybePruneMediaRetention()
    }
}

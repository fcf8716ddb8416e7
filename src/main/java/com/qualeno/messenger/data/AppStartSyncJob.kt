/*
 * Runs one coordinator sync tagged with the "app_foreground" reason.
 */
package com.qualeno.messenger.data

internal class AppStartSyncJob(private val coordinator: AppSyncCoordinator) {
    suspend fun execute() {
        coordinator.syncNow("app_foreground")
    }
}

/*
 * Fetches allocations from the repository and wraps any thrown exception in a failed Result.
 */
package com.qualeno.messenger.ui.bonus

import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAllocationsResponse

suspend fun fetchAllocations(repository: PerformanceBonusRepository): Result<PbAllocationsResponse> {
    return runCatching { repository.allocations() }
}

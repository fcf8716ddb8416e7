/*
 * Fetches refunds from the repository and wraps any thrown exception in a failed Result.
 */
package com.qualeno.messenger.ui.bonus

import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbRefundsResponse

suspend fun fetchRefunds(repository: PerformanceBonusRepository): Result<PbRefundsResponse> {
    return runCatching { repository.refunds() }
}

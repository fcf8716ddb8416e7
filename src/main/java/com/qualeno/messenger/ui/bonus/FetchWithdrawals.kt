/*
 * Fetches withdrawals from the repository and wraps any thrown exception in a failed Result.
 */
package com.qualeno.messenger.ui.bonus

import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbWithdrawalsResponse

suspend fun fetchWithdrawals(repository: PerformanceBonusRepository): Result<PbWithdrawalsResponse> {
    return runCatching { repository.withdrawals() }
}

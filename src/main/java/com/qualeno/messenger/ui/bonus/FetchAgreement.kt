/*
 * Fetches the agreement from the repository and wraps any thrown exception in a failed Result.
 */
package com.qualeno.messenger.ui.bonus

import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAgreementDto

suspend fun fetchAgreement(repository: PerformanceBonusRepository): Result<PbAgreementDto> {
    return runCatching { repository.agreement() }
}

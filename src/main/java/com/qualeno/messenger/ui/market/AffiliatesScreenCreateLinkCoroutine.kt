/*
 * Sends the create-affiliate request and applies its result to the screen state. On success it
 * shows the returned message, or a default text, empties the UUID input and reloads the lists. On
 * failure it stores a readable error. In both cases the creating flag is cleared at the end,
 * ending the state that AffiliatesScreenCreateLinkAction set.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.AffiliateDto
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ReferralDto
import kotlinx.coroutines.CoroutineScope

internal class AffiliatesScreenCreateLinkCoroutine (
    val commerce: CommerceRepository,
    val catalogUuid: MutableState<String>,
    val info: MutableState<String?>,
    val scope: CoroutineScope,
    val loading: MutableState<Boolean>,
    val links: MutableState<List<AffiliateDto>>,
    val error: MutableState<String?>,
    val referrals: MutableState<List<ReferralDto>>,
    val referralCode: MutableState<String?>,
    val referralShare: MutableState<String?>,
    val needsUsername: MutableState<Boolean>,
    val creating: MutableState<Boolean>
)
 {
    suspend operator fun invoke() {
        val result = runCatching { commerce.createAffiliate(affiliatesScreenCatalogUuid(catalogUuid)) }
        if (result.isSuccess) {
            val receive = result.getOrNull()
            affiliatesScreenSetInfo(info, receive?.message ?: "Affiliate link created")
            // Cleared only on success, so after a failure the field keeps the entered UUID for a
            // retry.
            catalogUuid.value = ""
            affiliatesScreenReload(scope, loading, commerce, links, error, referrals, referralCode, referralShare, needsUsername)
        }
        result.exceptionOrNull()?.let { affiliatesScreenSetError(error, ApiError.message(it)) }
        // Runs after both branches, so the button never stays in the Creating state.
        affiliatesScreenSetCreating(creating, flag = false)
    }
}

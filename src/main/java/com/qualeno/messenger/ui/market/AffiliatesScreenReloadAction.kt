/*
 * Zero-argument click handler with no logic of its own. It passes the scope, the loading flag, the
 * repository and the holders for links, error, referrals, referral code, share text and the
 * username flag to affiliatesScreenReload in a fixed order.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.AffiliateDto
import com.qualeno.messenger.data.api.ReferralDto
import kotlinx.coroutines.CoroutineScope

private class AffiliatesScreenReloadAction (
    val scope: CoroutineScope,
    val loading: MutableState<Boolean>,
    val commerce: CommerceRepository,
    val links: MutableState<List<AffiliateDto>>,
    val error: MutableState<String?>,
    val referrals: MutableState<List<ReferralDto>>,
    val referralCode: MutableState<String?>,
    val referralShare: MutableState<String?>,
    val needsUsername: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        affiliatesScreenReload(scope, loading, commerce, links, error, referrals, referralCode, referralShare, needsUsername)
    }
}

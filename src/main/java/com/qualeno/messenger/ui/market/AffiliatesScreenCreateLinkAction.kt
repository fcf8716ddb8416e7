/*
 * Click handler that starts creating an affiliate link. It marks creation as in progress and
 * clears any earlier error, then launches the request on the given scope. The coroutine gets every
 * state holder so it can report the result, refresh the lists and reset the creating flag itself.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.AffiliateDto
import com.qualeno.messenger.data.api.ReferralDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class AffiliatesScreenCreateLinkAction (
    val scope: CoroutineScope,
    val creating: MutableState<Boolean>,
    val error: MutableState<String?>,
    val commerce: CommerceRepository,
    val catalogUuid: MutableState<String>,
    val info: MutableState<String?>,
    val loading: MutableState<Boolean>,
    val links: MutableState<List<AffiliateDto>>,
    val referrals: MutableState<List<ReferralDto>>,
    val referralCode: MutableState<String?>,
    val referralShare: MutableState<String?>,
    val needsUsername: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        // Set before the launch, so the label and the reload button reflect the creation before
        // the request runs.
        affiliatesScreenSetCreating(creating, flag = true)
        affiliatesScreenSetError(error, null)
        scope.launch {
            AffiliatesScreenCreateLinkCoroutine(commerce, catalogUuid, info, scope, loading, links, error, referrals, referralCode, referralShare, needsUsername, creating).invoke()
        }
    }
}

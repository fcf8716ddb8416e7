/*
 * Renders the reload button in the affiliates screen's action row and keeps all the state that the
 * reload needs, so the click handler can be built from it. The button is disabled while a load or
 * a link creation is running, and a click passes every state holder to
 * AffiliatesScreenReloadAction.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.AffiliateDto
import com.qualeno.messenger.data.api.ReferralDto
import kotlinx.coroutines.CoroutineScope

private class AffiliatesScreenActions (
    val loading: MutableState<Boolean>,
    val creating: MutableState<Boolean>,
    val scope: CoroutineScope,
    val commerce: CommerceRepository,
    val links: MutableState<List<AffiliateDto>>,
    val error: MutableState<String?>,
    val referrals: MutableState<List<ReferralDto>>,
    val referralCode: MutableState<String?>,
    val referralShare: MutableState<String?>,
    val needsUsername: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // True when either flag is set, and that disables the button, so a reload can't start
        // during a load or a creation.
        val permitted = affiliatesScreenLoading(loading) || affiliatesScreenCreating(creating)
        TextButton(
            onClick = AffiliatesScreenReloadAction(scope, loading, commerce, links, error, referrals, referralCode, referralShare, needsUsername),
            enabled = !permitted,
            content = ComposableSingletons.AffiliatesScreenKt.lambda_3
        )
    }
}

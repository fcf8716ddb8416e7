/*
 * Wraps opening the premium pass paywall as a click handler.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Creating the lambda has no effect. Each invocation forwards the scope, the repository and the
 * pass, error, quote, duration and paywall-visibility state holders to openPremiumPaywall.
 */
internal fun PremiumPassOpenAction(
    scope: CoroutineScope,
    social: SocialRepository,
    premiumPass: MutableState<PublicRoomDto?>,
    error: MutableState<String?>,
    quote: MutableState<RoomMembershipQuoteResponse?>,
    selectedDuration: MutableState<String>,
    showPaywall: MutableState<Boolean>,
    info: MutableState<String?>,
): () -> Unit =
    { openPremiumPaywall(scope, premiumPass, error, premiumPass, social, quote, selectedDuration, showPaywall) }

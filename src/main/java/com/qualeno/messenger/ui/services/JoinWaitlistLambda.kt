/*
 * Provides a remembered no-argument callback that forwards the scope, profile, waitlist busy flag,
 * repository, bookDate and message holders to joinWaitlistStub. Unlike the package callback, it
 * also passes bookDate, whose current value is read only when the callback runs.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import kotlinx.coroutines.CoroutineScope

/**
 * All nine parameters are remember keys, so replacing any of them produces a new callback
 * instance.
 */
@Composable
internal fun servicesScreenJoinWaitlistLambda(
    scope: CoroutineScope,
    profile: MutableState<BusinessDto?>,
    waitlistBusy: MutableState<Boolean>,
    commerce: CommerceRepository,
    bookDate: MutableState<String>,
    info: MutableState<String?>,
    waitlistHonesty: MutableState<String>,
    waitlistComingSoon: MutableState<String>,
    error: MutableState<String?>,
): () -> Unit = remember(
    scope,
    profile,
    waitlistBusy,
    commerce,
    bookDate,
    info,
    waitlistHonesty,
    waitlistComingSoon,
    error,
) {
    {
        joinWaitlistStub(
            scope = scope,
            profile = profile,
            waitlistBusy = waitlistBusy,
            commerce = commerce,
            bookDate = bookDate,
            info = info,
            waitlistHonesty = waitlistHonesty,
            waitlistComingSoon = waitlistComingSoon,
            error = error,
        )
    }
}

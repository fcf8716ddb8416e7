/*
 * Provides a remembered no-argument callback that hands the coroutine scope, business profile,
 * busy flag, repository and message holders to bookPackageStub. The holders are captured, so their
 * values are read when the callback runs, not when it is built.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import kotlinx.coroutines.CoroutineScope

/**
 * All eight parameters are remember keys, so replacing any of them creates a new function
 * instance.
 */
@Composable
internal fun servicesScreenBookPackageLambda(
    scope: CoroutineScope,
    profile: MutableState<BusinessDto?>,
    packageBusy: MutableState<Boolean>,
    commerce: CommerceRepository,
    info: MutableState<String?>,
    packageHonesty: MutableState<String>,
    packageComingSoon: MutableState<String>,
    error: MutableState<String?>,
): () -> Unit = remember(
    scope,
    profile,
    packageBusy,
    commerce,
    info,
    packageHonesty,
    packageComingSoon,
    error,
) {
    {
        bookPackageStub(
            scope = scope,
            profile = profile,
            packageBusy = packageBusy,
            commerce = commerce,
            info = info,
            packageHonesty = packageHonesty,
            packageComingSoon = packageComingSoon,
            error = error,
        )
    }
}

package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Re-reads the recovery email from `auth.me()` into the screen's state holders. A failure keeps the
 * previous values and only raises `meLoadFailed`; `loadingMe` is cleared on both outcomes.
 */
internal fun refreshMe(
    scope: CoroutineScope,
    loadingMe: MutableState<Boolean>,
    meLoadFailed: MutableState<Boolean>,
    auth: AuthRepository,
    currentSecondary: MutableState<String?>,
    secondaryStatus: MutableState<String?>,
    secondaryVerified: MutableState<Boolean>,
    primaryEmail: MutableState<String?>,
    error: MutableState<String?>,
) {
    scope.launch {
        loadingMe.value = true
        meLoadFailed.value = false
        runCatching { auth.me() }.onSuccess { me ->
            currentSecondary.value = me.secondaryEmail
            secondaryStatus.value = me.secondaryEmailStatus
            // Any one signal counts as verified.
            secondaryVerified.value =
                me.hasSecondaryEmail == true ||
                    me.secondaryEmailStatus == "verified" ||
                    !me.secondaryEmailVerifiedAt.isNullOrBlank()
            primaryEmail.value = me.email
            error.value = null
            meLoadFailed.value = false
        }.onFailure { e ->
            meLoadFailed.value = true
            error.value = friendlyRecoveryEmailError(ApiError.message(e))
        }
        loadingMe.value = false
    }
}

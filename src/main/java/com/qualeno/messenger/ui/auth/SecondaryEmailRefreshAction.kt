/*
 * Binds a coroutine scope, the repository and the screen's shared states into a no-argument
 * callback that forwards them all to refreshMe. A retry button can then trigger the reload without
 * holding those states itself.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope

private class SecondaryEmailRefreshAction(
    private val scope: CoroutineScope,
    private val loadingMe: MutableState<Boolean>,
    private val meLoadFailed: MutableState<Boolean>,
    private val auth: AuthRepository,
    private val currentSecondary: MutableState<String?>,
    private val secondaryStatus: MutableState<String?>,
    private val secondaryVerified: MutableState<Boolean>,
    private val primaryEmail: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Every argument is passed by name, so the constructor's field order does not have to
        // match refreshMe's parameter order.
        refreshMe(
            scope = scope,
            loadingMe = loadingMe,
            meLoadFailed = meLoadFailed,
            auth = auth,
            currentSecondary = currentSecondary,
            secondaryStatus = secondaryStatus,
            secondaryVerified = secondaryVerified,
            primaryEmail = primaryEmail,
            error = error,
        )
    }
}

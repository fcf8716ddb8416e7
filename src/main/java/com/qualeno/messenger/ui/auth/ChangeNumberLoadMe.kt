/*
 * Builds a callback that launches a coroutine in the given scope to fetch the signed-in user and
 * store their phone. It raises loadingMe and resets meLoadFailed before the call, then lowers
 * loadingMe after either outcome.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun changeNumberLoadMe(
    scope: CoroutineScope,
    loadingMe: MutableState<Boolean>,
    meLoadFailed: MutableState<Boolean>,
    auth: AuthRepository,
    currentPhone: MutableState<String>,
    error: MutableState<String?>,
): () -> Unit = {
    scope.launch {
        loadingMe.value = true
        meLoadFailed.value = false
        runCatching { auth.me() }
            .onSuccess {
                // A null phone is stored as an empty string.
                currentPhone.value = it.phone ?: ""
                error.value = null
                meLoadFailed.value = false
            }
            .onFailure {
                meLoadFailed.value = true
                error.value = friendlyChangeNumberError(it.message)
            }
        loadingMe.value = false
    }
}

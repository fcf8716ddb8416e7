/*
 * Turns the resolve action into a () -> Unit click callback that hands its scope, AuthRepository
 * and state holders to resolvePayload.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CoroutineScope

/** Resolves the current scan input into a contact. */
private class ResolveClick(
    private val scanInput: MutableState<String>,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val scanBusy: MutableState<Boolean>,
    private val info: MutableState<String?>,
    private val scanned: MutableState<UsernameProfileDto?>,
    private val resolveHint: MutableState<String?>,
    private val auth: AuthRepository,
    private val authResolveHonesty: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // scanInput is read when the click happens, not when this object is built, so the latest
        // typed text is resolved. Only that String is passed on, not the scanInput holder itself.
        resolvePayload(
            scope,
            error,
            scanBusy,
            info,
            scanned,
            resolveHint,
            auth,
            authResolveHonesty,
            scanInput.value,
        )
    }
}

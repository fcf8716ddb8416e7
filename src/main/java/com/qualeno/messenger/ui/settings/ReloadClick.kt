/*
 * Adapts the reload action into a plain () -> Unit so it can be passed as an onClick callback.
 * Each instance keeps a coroutine scope, an AuthRepository and seventeen Compose state holders. On
 * every call it forwards all of them unchanged to reload. Because MutableState objects are passed
 * by reference, reload gets the same holder objects this class was built with, not snapshots of
 * their values.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CoroutineScope

/** Click handler of the reload [IconButton] in [QrContactCardScreen]. */
internal class ReloadClick(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val auth: AuthRepository,
    private val profile: MutableState<UsernameProfileDto?>,
    private val qrPayload: MutableState<String?>,
    private val shareUrl: MutableState<String?>,
    private val shareText: MutableState<String?>,
    private val shareHint: MutableState<String?>,
    private val scanHint: MutableState<String?>,
    private val emptyUsernameHint: MutableState<String?>,
    private val saveHint: MutableState<String?>,
    private val hasUsername: MutableState<Boolean>,
    private val busyHint: MutableState<String?>,
    private val scanBusyHint: MutableState<String?>,
    private val scanCameraHonesty: MutableState<String?>,
    private val authResolveHonesty: MutableState<String?>,
    private val shareFormatHonesty: MutableState<String?>,
    private val emptyHint: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    /**
     * No .value is read here, so nothing is captured at construction. Whatever reload reads comes
     * from the holders as they stand when the click happens.
     */
    override fun invoke() {
        // Arguments are positional and most share the type MutableState<String?>, so this order
        // must match reload's parameter list exactly. Swapping two hints would still compile but
        // would route text into the wrong holder.
        reload(
            scope,
            loading,
            auth,
            profile,
            qrPayload,
            shareUrl,
            shareText,
            shareHint,
            scanHint,
            emptyUsernameHint,
            saveHint,
            hasUsername,
            busyHint,
            scanBusyHint,
            scanCameraHonesty,
            authResolveHonesty,
            shareFormatHonesty,
            emptyHint,
            error,
        )
    }
}

/*
 * Renders the top app bar's action slot as a single refresh IconButton. Its click is a ReloadClick
 * built from nineteen of the twenty-one fields. scanBusy and actionBusy are not forwarded;
 * together with loading, they only decide whether the button is enabled.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CoroutineScope

/** [RowScope] actions of the top app bar: a reload button, disabled while any work is running. */
private class TopBarActions(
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
    private val scanBusy: MutableState<Boolean>,
    private val actionBusy: MutableState<Boolean>,
) {
    /**
     * Reading loading, scanBusy and actionBusy during composition subscribes this call to them, so
     * the button's enabled state updates whenever any of the three changes.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Makes rowScope the receiver so the button is emitted inside the caller's row.
        with(rowScope) {
            // The button is enabled only when all three flags are false. For example,
            // loading=false, scanBusy=true and actionBusy=false gives false, so a reload cannot
            // start while a scan runs. A new ReloadClick is created on every recomposition.
            IconButton(
                onClick =
                    ReloadClick(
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
                    ),
                enabled = !loading.value && !scanBusy.value && !actionBusy.value,
            ) {
                // contentDescription gives accessibility services the label "Reload", since the
                // icon shows no visible text.
                Icon(Icons.Filled.Refresh, contentDescription = "Reload")
            }
        }
    }
}

/*
 * Flips this device's mute setting for one community, persists it and posts a confirmation into
 * the banner state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore

internal class ToggleMuteAction(
    private val tokenStore: TokenStore,
    private val uuid: String,
    private val mutedLocal: MutableState<Boolean>,
    private val inviteBanner: MutableState<String?>,
) {
    operator fun invoke() {
        mutedLocal.value = !mutedLocal.value
        // Reads the value after the flip, so the store receives the new setting: an unmuted
        // community becomes true before it is saved.
        tokenStore.setCommunityMuted(uuid, mutedLocal.value)
        inviteBanner.value =
            if (mutedLocal.value) "Muted on this device — not Meta Communities mute"
            else "Unmuted on this device"
    }
}

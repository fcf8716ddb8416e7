/*
 * Callback that writes each received text into the shared invite banner state, overwriting the
 * previous value.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class InviteBannerSetter(
    private val inviteBanner: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        inviteBanner.value = it
    }
}

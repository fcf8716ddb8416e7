/*
 * Turns onOpenChat into a two-argument callback: it first sets the home overlay to None, then
 * calls onOpenChat with "direct" as third argument and null as fourth.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class OpenDirectChat(
    private val onOpenChat: (String, String, String, String?) -> Unit,
    private val overlay: MutableState<HomeOverlay>,
) : (String, String) -> Unit {
    override fun invoke(uuid: String, title: String) {
        overlay.value = HomeOverlay.None
        onOpenChat(uuid, title, "direct", null)
    }
}

/*
 * Handles a tapped search hit: it closes search, then stores the hit's uuid as the message to jump
 * to.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class JumpToSearchHit(
    private val showSearchState: MutableState<Boolean>,
    private val jumpToUuidState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(hitUuid: String) {
        setShowSearch(showSearchState, false)
        setJumpToUuid(jumpToUuidState, hitUuid)
    }
}

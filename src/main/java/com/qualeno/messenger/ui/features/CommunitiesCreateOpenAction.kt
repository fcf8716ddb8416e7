/*
 * Click action that sets the createOpen flag to true through setCommunitiesCreateOpen.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

private class CommunitiesCreateOpenAction(
    private val createOpen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setCommunitiesCreateOpen(createOpen, true)
    }
}

/*
 * Opens the join flow and clears any earlier join error in the same call, while
 * CommunitiesOpenJoinDialog only sets the open flag.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesOpenJoinAndClearError(
    private val joinOpen: MutableState<Boolean>,
    private val joinError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setJoinOpen(joinOpen, true)
        setJoinError(joinError, null)
    }
}

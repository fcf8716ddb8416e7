/*
 * Opens the join flow by setting joinOpen to true and keeps any earlier join error.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesOpenJoinDialog(
    private val joinOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setJoinOpen(joinOpen, true)
    }
}

/*
 * Opens the create flow by setting createOpen to true; no other state is reset.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesOpenCreate(
    private val createOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setCreateOpen(createOpen, true)
    }
}

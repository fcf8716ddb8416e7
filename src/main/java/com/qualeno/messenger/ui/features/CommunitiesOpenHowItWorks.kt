/*
 * Opens the how-it-works view by setting its open flag to true and leaves all other state
 * unchanged.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesOpenHowItWorks(
    private val howItWorksOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setHowItWorksOpen(howItWorksOpen, true)
    }
}

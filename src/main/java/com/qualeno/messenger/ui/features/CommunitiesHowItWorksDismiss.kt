/*
 * Dismiss action that sets the how-it-works open flag to false through
 * setCommunitiesHowItWorksOpen.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesHowItWorksDismiss(
    private val howItWorksOpen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setCommunitiesHowItWorksOpen(howItWorksOpen, false)
    }
}

/*
 * A no-argument callback that clears the pending join retry by handing false to the screen setter.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesClearJoinRetryAction(
    private val joinRetryPending: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        communitiesScreenSetJoinRetryPending(joinRetryPending, false)
    }
}

/*
 * Opens the join flow and resets the messages shown with it.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesJoinOpenAction(
    private val joinOpen: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val joinError: MutableState<String?>,
    private val joinBanner: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        setCommunitiesJoinOpen(joinOpen, true)
        // The screen error, the join error and the join banner are all cleared, so messages from
        // an earlier attempt do not carry into the newly opened join view.
        setCommunitiesError(error, null)
        setCommunitiesJoinError(joinError, null)
        setCommunitiesJoinBanner(joinBanner, null)
    }
}

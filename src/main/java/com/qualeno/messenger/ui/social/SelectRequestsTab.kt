/*
 * Switches the shared tab state to Requests and leaves the requests sub-tab as it was.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class SelectRequestsTab(
    private val tabState: MutableState<FriendsTab>
) : () -> Unit {
    override fun invoke() {
        writeTab(tabState, FriendsTab.Requests)
    }
}

/*
 * Closes the add sheet and switches the shared tab state to FriendsTab.Find, both in a single
 * call.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal class FriendsScreenFindTabLambda(
    private val showAddSheet: MutableState<Boolean>,
    private val tab: MutableState<FriendsTab>,
) : () -> Unit {
    override fun invoke() {
        showAddSheet.value = false
        tab.value = FriendsTab.Find
    }
}

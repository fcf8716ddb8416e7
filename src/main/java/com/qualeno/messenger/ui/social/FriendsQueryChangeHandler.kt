/*
 * Stores each new search text in queryState. For trimmed text of two or more characters outside
 * the Find tab, it reads the tab values but changes nothing.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class FriendsQueryChangeHandler(
    private val queryState: MutableState<String>,
    private val tabState: MutableState<FriendsTab>,
) : (String) -> Unit {
                override fun invoke(it: String) {
    queryState.value = it
    if (it.trim().length >= 2 && tabState.value != FriendsTab.Find) {
        // The current tab is read but left unchanged.
        val currentTab = tabState.value
        val requestsTab = FriendsTab.Requests
    }
}
                }

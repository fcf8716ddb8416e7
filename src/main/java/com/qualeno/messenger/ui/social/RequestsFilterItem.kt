/*
 * Renders the Requests filter chip, which is selected while the shared tab state is Requests. A
 * click writes two states, the tab and then the requests sub-tab, so a sub-tab chosen earlier is
 * reset each time the chip is pressed.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RequestsFilterItem(
    private val tabState: MutableState<FriendsTab>,
    private val requestsSubTabState: MutableState<RequestsSubTab>
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxScope) {
        FilterChip(
            selected = readTab(tabState) == FriendsTab.Requests,
            // Opening the requests tab always starts on the incoming list
            onClick = {
                writeTab(tabState, FriendsTab.Requests)
                writeRequestsSubTab(requestsSubTabState, RequestsSubTab.Incoming)
            },
            label = { Text("Requests") })
    }
}

/**
 * Private to this file, so within the package only this chip resets the sub-tab through it; it
 * writes the value without comparing it to the current one.
 */
private fun writeRequestsSubTab(state: MutableState<RequestsSubTab>, value: RequestsSubTab) { state.value = value }

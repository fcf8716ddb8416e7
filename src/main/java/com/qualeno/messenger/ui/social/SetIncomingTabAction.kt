/*
 * Click handler that selects the incoming requests sub-tab.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun SetIncomingTabAction(requestsSubTab: MutableState<RequestsSubTab>): () -> Unit =
    { requestsSubTab.value = RequestsSubTab.Incoming }

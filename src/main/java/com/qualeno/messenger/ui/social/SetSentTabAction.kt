/*
 * Click handler that selects the sent requests sub-tab.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun SetSentTabAction(requestsSubTab: MutableState<RequestsSubTab>): () -> Unit =
    { requestsSubTab.value = RequestsSubTab.Sent }

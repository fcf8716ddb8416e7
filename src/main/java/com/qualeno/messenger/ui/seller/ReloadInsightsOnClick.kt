/*
 * Wraps reload in a no-argument callback. The callback holds the scope, the days, loading and
 * error states, the repository and the insights state it was built with, and passes those same
 * objects to reload on each invocation.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ShopInsightsDto
import kotlinx.coroutines.CoroutineScope

internal fun reloadInsightsOnClick(
    scope: CoroutineScope,
    days: MutableIntState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    commerce: CommerceRepository,
    insights: MutableState<ShopInsightsDto?>,
): () -> Unit = { reload(scope, days, loading, error, commerce, insights) }

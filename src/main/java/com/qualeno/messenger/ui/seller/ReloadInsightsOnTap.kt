/*
 * Gives a no-argument callback that passes its captured scope, days, loading, error, repository
 * and insights state to reload. It forwards exactly as reloadInsightsOnClick does, so either
 * callback can be used.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ShopInsightsDto
import kotlinx.coroutines.CoroutineScope

internal fun reloadInsightsOnTap(
    scope: CoroutineScope,
    days: MutableIntState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    commerce: CommerceRepository,
    insights: MutableState<ShopInsightsDto?>,
): () -> Unit = { reload(scope, days, loading, error, commerce, insights) }

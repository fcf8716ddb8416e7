/*
 * Puts a text button inside a Row that calls reload with the shared scope, days, loading, error,
 * repository and insights state. The receiver type means it can only be placed in a RowScope.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ShopInsightsDto
import com.qualeno.messenger.ui.auth.isLoading
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RowScope.ShopInsightsRefreshAction(
    scope: CoroutineScope,
    days: MutableIntState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    commerce: CommerceRepository,
    insights: MutableState<ShopInsightsDto?>,
) {
    // The button is disabled whenever isLoading(loading) is true, so it cannot start another
    // reload while one is marked as running.
    TextButton(
        onClick = { reload(scope, days, loading, error, commerce, insights) },
        enabled = !isLoading(loading),
    ) {}
}

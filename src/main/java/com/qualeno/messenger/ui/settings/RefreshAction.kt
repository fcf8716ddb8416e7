/*
 * Click handler that starts a refresh by calling the refresh extension on the captured coroutine
 * scope, passing the loading, error, context and stats states in that order.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageStats
import kotlinx.coroutines.CoroutineScope

private class RefreshAction(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val context: Context,
    private val statsState: MutableState<MediaStorageStats?>,
) : () -> Unit {
    override fun invoke() {
        scope.refresh(loadingState, errorState, context, statsState)
    }
}

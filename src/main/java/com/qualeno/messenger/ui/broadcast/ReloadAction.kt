/*
 * Zero-argument reload action that forwards its six captured values to reloadBroadcastDetail.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.api.BroadcastListDto
import kotlinx.coroutines.CoroutineScope

private class ReloadAction(
        private val scope: CoroutineScope,
        private val loading: MutableState<Boolean>,
        private val broadcast: BroadcastRepository,
        private val listUuid: String,
        private val list: MutableState<BroadcastListDto?>,
        private val error: MutableState<String?>,
) : () -> Unit {
        override fun invoke() {
                // Passes the same arguments in the same order as the top bar's Refresh button.
                reloadBroadcastDetail(scope, loading, broadcast, listUuid, list, error)
        }
}

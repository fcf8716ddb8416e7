/*
 * Combines a cloud-storage refresh with opening the buy view. refreshCloud receives the API, the
 * scope and the four states it may fill (summary line, honesty text, wallet line, plan list), and
 * afterwards the showCloudBuy flag is raised.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CloudStoragePlanDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

internal class RefreshCloudAndShowBuy(
    private val api: MessengerApi,
    private val scope: CoroutineScope,
    private val cloudLine: MutableState<String?>,
    private val cloudHonesty: MutableState<String?>,
    private val cloudWalletLine: MutableState<String?>,
    private val cloudPlans: MutableState<List<CloudStoragePlanDto>>,
    private val showCloudBuy: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        refreshCloud(api, scope, cloudLine, cloudHonesty, cloudWalletLine, cloudPlans)
        // The flag is set unconditionally, whatever refreshCloud does with the other states;
        // refreshCloud is never given this flag.
        showCloudBuy.value = true
    }
}

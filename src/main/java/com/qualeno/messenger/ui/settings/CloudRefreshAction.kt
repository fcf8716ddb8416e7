/*
 * Packs the API client, coroutine scope, cloudLine, cloudHonesty, cloudWalletLine and cloudPlans
 * into a no-argument callback. Each call runs refreshCloud again with those same objects.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CloudStoragePlanDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

internal class CloudRefreshAction(
    private val api: MessengerApi,
    private val scope: CoroutineScope,
    private val cloudLine: MutableState<String?>,
    private val cloudHonesty: MutableState<String?>,
    private val cloudWalletLine: MutableState<String?>,
    private val cloudPlans: MutableState<List<CloudStoragePlanDto>>,
) : () -> Unit {
    override fun invoke() {
        refreshCloud(api, scope, cloudLine, cloudHonesty, cloudWalletLine, cloudPlans)
    }
}

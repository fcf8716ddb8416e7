/*
 * Wraps the purchase of one cloud storage pack as a no-argument callback. It captures the pack's
 * sku and label along with the API client, coroutine scope, snackbar and the screen's state
 * holders. When invoked, it forwards all of them to buyCloudPack, so each pack can have its own
 * instance.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CloudStoragePlanDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

internal class BuyCloudPackAction(
    private val sku: String,
    private val label: String,
    private val api: MessengerApi,
    private val scope: CoroutineScope,
    private val cloudBuyBusy: MutableState<Boolean>,
    private val cloudLine: MutableState<String?>,
    private val cloudPlans: MutableState<List<CloudStoragePlanDto>>,
    private val cloudWalletLine: MutableState<String?>,
    private val showCloudBuy: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
    private val saving: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The argument order here differs from the constructor's: sku and label are passed last.
        buyCloudPack(
            api,
            scope,
            cloudBuyBusy,
            cloudLine,
            cloudPlans,
            cloudWalletLine,
            showCloudBuy,
            snackbar,
            saving,
            sku,
            label,
        )
    }
}

/*
 * Callback that hides the cloud purchase view by setting showCloudBuy to false.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class CloudBuyDismiss(
    private val showCloudBuy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowCloudBuy(showCloudBuy, false)
    }
}

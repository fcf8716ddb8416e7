/*
 * Click handler that calls onOpenMyShop when set and does nothing when it is null.
 */
package com.qualeno.messenger.ui.seller

internal class OpenMyShopOnClick(private val onOpenMyShop: (() -> Unit)?) : () -> Unit {
    override fun invoke() { onOpenMyShop?.invoke() }
}

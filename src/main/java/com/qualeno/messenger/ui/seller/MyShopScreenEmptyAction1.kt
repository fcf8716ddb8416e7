/*
 * A no-op callback: invoking it does nothing and returns Unit.
 */
package com.qualeno.messenger.ui.seller

private class MyShopScreenEmptyAction1 : () -> Unit {
    override fun invoke() = Unit
}

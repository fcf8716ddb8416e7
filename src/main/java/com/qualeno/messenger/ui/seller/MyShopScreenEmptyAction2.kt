/*
 * Another no-op callback: calling it has no effect at all.
 */
package com.qualeno.messenger.ui.seller

private class MyShopScreenEmptyAction2 : () -> Unit {
    override fun invoke() = Unit
}

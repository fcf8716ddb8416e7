/*
 * Defines a private string callback that ignores its argument.
 */
package com.qualeno.messenger.ui.market

private data object StorefrontScreenCallback : (String) -> Unit {
    override fun invoke(value: String) = Unit
}

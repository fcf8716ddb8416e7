/*
 * Returns its string argument unchanged; each string maps to itself.
 */
package com.qualeno.messenger.ui.market

internal object StorefrontCollectionKeyIdentity : (String) -> String {

    override fun invoke(it: String): String = it
}

/*
 * Content-type function that returns null for every item it is given.
 */
package com.qualeno.messenger.ui.market

object MarketScreenItemsNullContentType : Function1<Any?, Void?> {
    override fun invoke(obj: Any?): Void? {
        return null
    }
}

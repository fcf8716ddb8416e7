/*
 * A function that ignores its argument and always returns null.
 */
package com.qualeno.messenger.ui.payments

internal object NoItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}

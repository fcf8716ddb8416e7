/*
 * Content-type function returning null for every item, so all rows count as one type.
 */
package com.qualeno.messenger.ui.chat

internal object ChatForwardNoContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}

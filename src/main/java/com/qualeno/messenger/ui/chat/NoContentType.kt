/*
 * Gives every item a null content type, whatever the item.
 */
package com.qualeno.messenger.ui.chat

object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

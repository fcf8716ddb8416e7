/*
 * Maps any item to null, so it supplies no content type.
 */
package com.qualeno.messenger.ui.social

private object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}

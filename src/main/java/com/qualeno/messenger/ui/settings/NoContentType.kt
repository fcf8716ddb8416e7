/*
 * A content-type function that returns null for any item it is given.
 */
package com.qualeno.messenger.ui.settings

private object NoContentType : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}

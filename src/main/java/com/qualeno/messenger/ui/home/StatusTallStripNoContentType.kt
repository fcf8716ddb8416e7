/*
 * A content-type function that returns null for every item it is given.
 */
package com.qualeno.messenger.ui.home

private object StatusTallStripNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

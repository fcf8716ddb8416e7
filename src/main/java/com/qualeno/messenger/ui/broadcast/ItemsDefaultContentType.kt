/*
 * Returns null for any argument, ignoring the value it receives.
 */
package com.qualeno.messenger.ui.broadcast

private object ItemsDefaultContentType : (Any) -> Any? {
    override fun invoke(index: Any) = null
}

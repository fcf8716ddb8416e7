/*
 * A selector that ignores its argument and returns null for every item.
 */
package com.qualeno.messenger.ui.tools

object LockFolderCloudNullSelector : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

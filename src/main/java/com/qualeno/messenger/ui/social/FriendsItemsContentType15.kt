/*
 * Looks up the item at index and returns whatever contentType yields for it; bad indices throw.
 */
package com.qualeno.messenger.ui.social

import kotlin.jvm.internal.Lambda

class FriendsItemsContentType15(
  private val `$contentType`: Function1<Any?, Any?>,
  private val `$items`: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return `$contentType`(`$items`[index])
  }
}

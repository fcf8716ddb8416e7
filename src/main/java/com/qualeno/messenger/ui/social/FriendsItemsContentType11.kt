/*
 * Turns an index into a content type by applying contentType to the item at that position.
 */
package com.qualeno.messenger.ui.social

import kotlin.jvm.internal.Lambda

class FriendsItemsContentType11(
  private val `$contentType`: Function1<Any?, Any?>,
  private val `$items`: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return `$contentType`(`$items`[index])
  }
}

/*
 * Maps an index to its item's key, fetching items[index] first and then calling key on it.
 */
package com.qualeno.messenger.ui.social

import kotlin.jvm.internal.Lambda

class FriendsItemsKey14(
  private val `$key`: Function1<Any?, Any>,
  private val `$items`: List<Any?>
) : Lambda<Any>(1), Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return `$key`(`$items`[index])
  }
}

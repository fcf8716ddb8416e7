/*
 * Index-to-key adapter: the item at index is fetched, and key computes a non-null key from it.
 */
package com.qualeno.messenger.ui.social

import kotlin.jvm.internal.Lambda

class FriendsItemsKey2(
  private val `$key`: Function1<Any?, Any>,
  private val `$items`: List<Any?>
) : Lambda<Any>(1), Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return `$key`(`$items`[index])
  }
}

/*
 * Ignores its argument and returns null for every item.
 */
package com.qualeno.messenger.ui.social

import kotlin.jvm.internal.Lambda

object FriendsItemsNullLambda1 :
  Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}

/*
 * A singleton function yielding null whatever item is passed.
 */
package com.qualeno.messenger.ui.social

import kotlin.jvm.internal.Lambda

object FriendsItemsNullLambda13 :
  Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}

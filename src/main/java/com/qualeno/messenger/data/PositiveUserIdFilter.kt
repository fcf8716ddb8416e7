/*
 * Predicate that accepts only user ids above zero and rejects zero and negatives.
 */
package com.qualeno.messenger.data

private object PositiveUserIdFilter : (Long) -> Boolean {
  override fun invoke(peerUserId: Long): Boolean = peerUserId > 0L
}

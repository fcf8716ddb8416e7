/*
 * Function object that maps an OutboxItem to its nullable peerUserId.
 */
package com.qualeno.messenger.data

private object PeerUserIdSelector : (OutboxItem) -> Long? {
  override fun invoke(item: OutboxItem): Long? = item.peerUserId
}

/*
 * Reads and decodes cached contact rows, and returns null instead of an empty list when none
 * decode.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.local.room.ContactDao

private suspend fun loadCachedFriends(dao: ContactDao, repository: SocialRepository): List<FriendshipDto>? {
  val cached = dao.loadAll().mapNotNull { repository.decodeContact(it) }
  return cached.ifEmpty { null }
}

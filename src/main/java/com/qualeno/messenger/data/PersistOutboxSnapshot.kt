package com.qualeno.messenger.data

import com.qualeno.messenger.data.local.room.OutboxDao

/** Replaces the persisted outbox rows in Room with the given snapshot. */
internal suspend fun persistOutboxSnapshot(dao: OutboxDao, snapshot: List<OutboxItem>, outbox: MessageOutbox) {
  // Deleting first drops rows missing from the snapshot; an empty snapshot leaves no rows.
  dao.deleteAll()
  if (snapshot.isNotEmpty()) dao.upsertAll(snapshot.map { with(outbox) { it.toEntity() } })
}

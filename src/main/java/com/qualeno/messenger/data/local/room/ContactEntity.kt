/*
 * Room row for one cached contact, keyed by friendshipId. Peer fields sit in their own columns for
 * ContactDao's filtering and sorting, alongside a serialized payloadJson.
 */
package com.qualeno.messenger.data.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * updatedAtMs defaults to the wall-clock time when the object is constructed, not when it is
 * written.
 */
@Entity(tableName = "cached_contacts")
data class ContactEntity(
    @PrimaryKey val friendshipId: Long,
    val status: String? = null,
    val direction: String? = null,
    val isFavorite: Boolean = false,
    val peerId: Long? = null,
    val peerUuid: String? = null,
    val peerName: String? = null,
    val peerNickname: String? = null,
    val peerAvatarUrl: String? = null,
    val peerCity: String? = null,
    val payloadJson: String,
    val updatedAtMs: Long = System.currentTimeMillis()
)

/*
 * One message sync page: SyncMessageUpsert entries plus deleted string keys.
 */
package com.qualeno.messenger.data.api

data class SyncMessagePage(
    val upserts: List<SyncMessageUpsert> = emptyList(),
    val deletes: List<String> = emptyList(),
)

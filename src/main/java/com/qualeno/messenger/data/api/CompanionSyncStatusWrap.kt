/*
 * Envelope whose sync key holds the status; an absent key leaves sync null.
 */
package com.qualeno.messenger.data.api

data class CompanionSyncStatusWrap(
    val sync: CompanionSyncStatusDto? = null,
)

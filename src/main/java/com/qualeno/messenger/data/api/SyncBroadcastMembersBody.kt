package com.qualeno.messenger.data.api

data class SyncBroadcastMembersBody(val memberIds: List<Long> = emptyList())

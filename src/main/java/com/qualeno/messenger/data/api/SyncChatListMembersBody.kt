/*
 * Chat list membership payload of conversation uuids, with no default list.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SyncChatListMembersBody(@SerializedName("conversation_uuids") val conversationUuids: List<String>)

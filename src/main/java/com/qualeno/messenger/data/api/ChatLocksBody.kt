/*
 * Request body holding chat UUIDs for the locks call, empty by default.
 */
package com.qualeno.messenger.data.api

data class ChatLocksBody(val uuids: List<String> = emptyList())

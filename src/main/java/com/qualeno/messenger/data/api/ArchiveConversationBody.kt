/*
 * Request body for archiving; Gson leaves a null archived out by default.
 */
package com.qualeno.messenger.data.api

data class ArchiveConversationBody(val archived: Boolean? = null)

/*
 * Request body for deleting a message, with scope defaulting to "everyone".
 */
package com.qualeno.messenger.data.api

data class DeleteMessageBody(val scope: String = "everyone")

/*
 * Reply shape whose only field, message, is nullable and defaults to null.
 */
package com.qualeno.messenger.data.api

data class SfuRemoveParticipantResponse(
    val message: String? = null
)

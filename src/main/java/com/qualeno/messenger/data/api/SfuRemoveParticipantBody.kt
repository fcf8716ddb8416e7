/*
 * Holds a single identity string that serves as the participant-removal request body.
 */
package com.qualeno.messenger.data.api

data class SfuRemoveParticipantBody(
    val identity: String
)

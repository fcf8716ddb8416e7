/*
 * Voice transcription request body whose only flag, force, defaults to null.
 */
package com.qualeno.messenger.data.api

data class TranscribeVoiceBody(
    val force: Boolean? = null
)

/*
 * Carries a response whose only field is an optional message string.
 */
package com.qualeno.messenger.data.api

data class MessageResponse(val message: String?)

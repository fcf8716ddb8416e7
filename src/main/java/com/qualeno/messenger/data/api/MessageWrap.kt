/*
 * Wraps a single MessageDto under a property declared non-null.
 */
package com.qualeno.messenger.data.api

data class MessageWrap(val message: MessageDto)

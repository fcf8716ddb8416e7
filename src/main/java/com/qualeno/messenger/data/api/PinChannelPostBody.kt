/*
 * Request body that sets a channel post's pinned flag.
 */
package com.qualeno.messenger.data.api

data class PinChannelPostBody(val pinned: Boolean? = null)

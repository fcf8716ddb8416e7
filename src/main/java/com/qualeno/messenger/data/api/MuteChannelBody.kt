/*
 * Request body whose only field, hours, is nullable and defaults to null.
 */
package com.qualeno.messenger.data.api

data class MuteChannelBody(val hours: Int? = null)

/*
 * Wraps a reply whose only mapped field is an optional message string.
 */
package com.qualeno.messenger.data.api

data class ResponseBody(val message: String? = null)

/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.qualeno.messenger.ui.channels

/** `contentType = { null }`. */
object ModeratorNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?) = null
}

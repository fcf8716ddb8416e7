/*
 * Content-type function that ignores its item and always returns null.
 */
package com.qualeno.messenger.ui.services

internal object StaffTeamNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * Key function that returns null for every item, whatever it is.
 */
package com.qualeno.messenger.ui.social

private object FriendSectionListDefaultKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}

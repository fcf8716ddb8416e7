/*
 * Content-type function that returns null for every item, giving all items one type.
 */
package com.qualeno.messenger.ui.tvbox

import kotlin.jvm.internal.Lambda

object ChannelRowNullKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}

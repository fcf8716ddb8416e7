/*
 * Returns null for any argument, so every item shares one content type.
 */
package com.qualeno.messenger.ui.tvbox

import kotlin.jvm.internal.Lambda

object LiveTabNullKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}

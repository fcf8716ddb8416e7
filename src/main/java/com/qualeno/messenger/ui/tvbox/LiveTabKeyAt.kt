/*
 * Turns a list index into the key of that item by applying the stored key function.
 */
package com.qualeno.messenger.ui.tvbox

import kotlin.jvm.internal.Lambda

class LiveTabKeyAt<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}

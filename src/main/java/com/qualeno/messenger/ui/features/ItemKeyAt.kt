/*
 * Returns the key of the item at an index, via the supplied function.
 */
package com.qualeno.messenger.ui.features

import kotlin.jvm.internal.Lambda

class ItemKeyAt(private val key:Function1<Any?,Any>,private val items:List<Any?>):Lambda<Any>(1),Function1<Int,Any> {
    override fun invoke(index:Int):Any=key(items[index])
}

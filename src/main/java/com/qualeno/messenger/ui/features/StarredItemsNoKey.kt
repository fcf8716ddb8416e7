/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.qualeno.messenger.ui.features

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

object StarredItemsNoKey : Lambda<Nothing?>(1),
    Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * Content-type function that ignores its item and always returns null.
 */
package com.qualeno.messenger.ui.features

import kotlin.jvm.internal.Lambda

object NullContentType:Lambda<Nothing?>(1),Function1<Any?,Nothing?> {
    override fun invoke(item:Any?):Nothing?=null
}

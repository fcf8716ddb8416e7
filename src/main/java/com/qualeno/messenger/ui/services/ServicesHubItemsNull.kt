/*
 * A content-type function that ignores its item and always returns null.
 */
package com.qualeno.messenger.ui.services

import kotlin.jvm.internal.Lambda

public object ServicesHubItemsNull : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

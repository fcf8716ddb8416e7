/*
 * Key function that returns a channel's code, used to key the channel row's items.
 */
package com.qualeno.messenger.ui.tvbox

import kotlin.jvm.internal.Lambda

internal object TvChannelCode : Lambda<Any>(1), Function1<TvChannel, Any> {
    override fun invoke(it: TvChannel): Any = it.code
}

/*
 * Zero-argument click action that hands its stored channel to the handler each time it runs.
 */
package com.qualeno.messenger.ui.tvbox

import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class ChannelSelectAction(
    private val onChannel: (TvChannel) -> Unit,
    private val channel: TvChannel,
) : Lambda<Unit>(0), Function0<Unit> {

    fun invokeKt() = onChannel(channel)

    override fun invoke() = invokeKt()
}

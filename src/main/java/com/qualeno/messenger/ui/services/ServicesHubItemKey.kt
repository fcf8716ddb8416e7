/*
 * Turns an index into a key by passing items[index] to the wrapped function; out-of-range indexes
 * throw.
 */
package com.qualeno.messenger.ui.services

internal class ServicesHubItemKey(
    private val key: kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Any>,
    private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any> {
    override fun invoke(it: kotlin.Int): kotlin.Any {
        return key.invoke(items[it])
    }
}

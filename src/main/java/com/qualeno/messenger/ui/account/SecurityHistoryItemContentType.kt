/*
 * Turns a per-item content-type function into an index-based one by applying it to items[index].
 */
package com.qualeno.messenger.ui.account

private class SecurityHistoryItemContentType(
    private val contentType: kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Any?>,
    private val items: List<kotlin.Any?>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any?> {
  override fun invoke(index: kotlin.Int): kotlin.Any? = contentType(items[index])
}

/*
 * Content-type function that returns null for every item it receives.
 */
package com.qualeno.messenger.ui.account

private object SecurityHistoryItemNoContentType : kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Nothing?> {
  override fun invoke(it: kotlin.Any?): kotlin.Nothing? = null
}

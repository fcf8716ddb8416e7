/*
 * This zero-argument callback sets the shared payment method to "stripe" and posts a matching info
 * message.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

@Suppress("LocalVariableName")
internal class SelectStripeAction(
    private val payMethod: MutableState<String>,
    private val info: MutableState<String?>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        payMethod.value = "stripe"
        info.value = "Use Stripe to buy this unit."
    }
}

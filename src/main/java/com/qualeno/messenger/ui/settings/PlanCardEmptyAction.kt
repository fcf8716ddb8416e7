/*
 * Supplies a singleton no-argument callback whose invocation does nothing.
 */
package com.qualeno.messenger.ui.settings

import kotlin.jvm.functions.Function0

internal object PlanCardEmptyAction : Function0<Unit> {
    override fun invoke(): Unit = Unit

}

/*
 * Runs whatever function the openNearMe Ref holds at tap time; an empty Ref throws
 * UninitializedPropertyAccessException.
 */
package com.qualeno.messenger.ui.services

import kotlin.jvm.internal.Ref

internal class OpenNearMeCall(
    private val openNearMe: Ref.ObjectRef<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        val it: () -> kotlin.Unit = (openNearMe.element ?: throw UninitializedPropertyAccessException("openNearMe"))
        it()
    }
}

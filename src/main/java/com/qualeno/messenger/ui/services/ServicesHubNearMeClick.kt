package com.qualeno.messenger.ui.services

import kotlin.jvm.internal.Ref

/**
 * Runs whatever function openNearMe holds when clicked, not when built.
 */
internal class ServicesHubNearMeClick(private val openNearMe: Ref.ObjectRef<() -> Unit>) : () -> Unit {
    override fun invoke() {
        openNearMe.element.invoke()
    }
}

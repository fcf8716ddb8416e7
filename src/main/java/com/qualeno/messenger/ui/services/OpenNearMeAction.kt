package com.qualeno.messenger.ui.services

import kotlin.jvm.internal.Ref

internal class OpenNearMeAction(
    private val openNearMe: Ref.ObjectRef<() -> Unit>,
) : Function0<Unit> {
    /**
     * Reads the reference on every call, so the latest assigned action runs.
     */
    override fun invoke() {
        // The action is assigned late; using it before that is an error.
        val action = openNearMe.element
            ?: throw UninitializedPropertyAccessException("lateinit property openNearMe has not been initialized")
        action.invoke()
    }
}

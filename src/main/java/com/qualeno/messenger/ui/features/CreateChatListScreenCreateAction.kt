/*
 * Packages the createList call as a no-argument function that can be handed to a button, capturing
 * the scope, the shared busy, error, retry and name state, the selected uuid set and the
 * completion callback.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository

import kotlinx.coroutines.CoroutineScope

internal class CreateChatListScreenCreateAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val retryCreates: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val name: MutableState<String>,
    private val selected: MutableState<Set<String>>,
    private val onCreated: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        createList(scope = scope, busy = busy, error = error, retryCreates = retryCreates, features = features, name = name, selected = selected, onCreated = onCreated)
    }
}

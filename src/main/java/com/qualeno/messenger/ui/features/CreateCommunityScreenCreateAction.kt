/*
 * Wraps createCommunity as a no-argument function that captures the screen's scope, state holders,
 * repository and creation callback, so it can be passed wherever a () -> Unit is expected.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository

import kotlinx.coroutines.CoroutineScope

internal class CreateCommunityScreenCreateAction(private val scope: CoroutineScope, private val name: MutableState<String>, private val error: MutableState<String?>, private val createRetryPending: MutableState<Boolean>, private val busy: MutableState<Boolean>, private val onCreated: Function1<String, Unit>, private val features: FeaturesRepository, private val description: MutableState<String>, private val selected: MutableState<Set<String>>) : Function0<Unit> {
    override fun invoke() {
        // The MutableState holders are passed rather than their values, so each invocation reads
        // the current screen state.
        createCommunity(scope, name, error, createRetryPending, busy, onCreated, features, description, selected)
    }
}

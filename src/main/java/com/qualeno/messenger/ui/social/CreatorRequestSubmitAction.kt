/*
 * Turns the creator-request submission into a no-argument click callback by holding the coroutine
 * scope, repository and screen state until a click.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.SocialRepository

import kotlinx.coroutines.CoroutineScope

// Submits the creator request.
internal class CreatorRequestSubmitAction(
    private val scope: CoroutineScope,
    private val creatorTitle: MutableState<String>,
    private val creatorReason: MutableState<String>,
    private val error: MutableState<String?>,
    private val creatorBusy: MutableState<Boolean>,
    private val social: SocialRepository,
    private val creatorCategory: MutableState<String>,
    private val showCreatorRequest: MutableState<Boolean>,
) : () -> Unit {

    /**
     * Each click passes the eight captured objects to submitCreatorRequest in constructor order,
     * so whatever state that call writes is the screen's own state.
     */
    override fun invoke() {
        submitCreatorRequest(
            scope,
            creatorTitle,
            creatorReason,
            error,
            creatorBusy,
            social,
            creatorCategory,
            showCreatorRequest,
        )
    }
}

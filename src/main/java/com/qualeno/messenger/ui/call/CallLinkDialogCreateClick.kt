/*
 * Turns the create button's click into a call of doCreate, so the dialog can use a plain () ->
 * Unit as the handler. The instance keeps the dialog's shared MutableState holders, the coroutine
 * scope, the repository and the Context, and passes all fourteen of them on unchanged at every
 * click. Nothing is read or written here, so what the user sees after a click depends only on what
 * doCreate does with those states.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope

/** Click handler for the create button; starts creating a call link. */
internal class CallLinkDialogCreateClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val lastRetry: MutableState<String?>,
    private val busyPhase: MutableState<CallLinksHonesty.Phase>,
    private val info: MutableState<String?>,
    private val calls: CallRepository,
    private val mediaMode: MutableState<String>,
    private val kind: MutableState<String>,
    private val created: MutableState<CallLinkDto?>,
    private val context: Context,
    private val myLinks: MutableState<List<CallLinkDto>>,
    private val mineLoaded: MutableState<Boolean>,
    private val tab: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Each field is passed as a named argument. Reordering the constructor or doCreate's
        // parameters therefore cannot silently swap two states of the same type, such as error and
        // info or lastRetry.
        doCreate(
            scope = scope,
            busy = busy,
            error = error,
            lastRetry = lastRetry,
            busyPhase = busyPhase,
            info = info,
            calls = calls,
            mediaMode = mediaMode,
            kind = kind,
            created = created,
            context = context,
            myLinks = myLinks,
            mineLoaded = mineLoaded,
            tab = tab,
        )
    }
}

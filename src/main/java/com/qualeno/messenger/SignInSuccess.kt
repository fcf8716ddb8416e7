/*
 * Turns post-sign-in handling into a plain (MessengerUserDto) -> Unit value. The dependencies are
 * captured at construction and, for each signed-in user, passed on in order to
 * messengerNavGoSignedIn.
 */
package com.qualeno.messenger

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.qualeno.messenger.data.PendingShare
import com.qualeno.messenger.data.TermsAgreementStore
import com.qualeno.messenger.data.api.MessengerUserDto
import kotlinx.coroutines.CoroutineScope

internal class SignInSuccess(
    private val nav: NavHostController,
    private val context: Context,
    private val container: AppContainer,
    private val termsStore: TermsAgreementStore,
    private val scope: CoroutineScope,
    private val pendingShareDelegate: MutableState<PendingShare?>,
) : (MessengerUserDto) -> Unit {
    override fun invoke(user: MessengerUserDto) {
        messengerNavGoSignedIn(
            nav,
            context,
            container,
            termsStore,
            scope,
            pendingShareDelegate,
            user,
        )
    }
}

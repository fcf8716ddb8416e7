package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.AccountPinBody
import com.qualeno.messenger.data.api.AccountPinChangeBody
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.ExportLimitBody
import com.qualeno.messenger.data.api.GroupDescriptionBody
import com.qualeno.messenger.data.api.MessageSearchHitDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PasskeyOptionsResponse
import com.qualeno.messenger.data.api.PeerPaymentDto
import com.qualeno.messenger.data.api.RecoverAccountPinBody
import com.qualeno.messenger.data.api.TopUpBody
import com.qualeno.messenger.data.api.TransferClaimBody
import com.qualeno.messenger.data.api.TransferClaimResponse
import com.qualeno.messenger.data.api.TransferCodeResponse
import com.qualeno.messenger.data.api.TwoStepDto
import com.qualeno.messenger.data.api.TwoStepUpdateBody
import com.qualeno.messenger.data.api.TwoStepWrap
import com.qualeno.messenger.data.api.WalletDto
import com.qualeno.messenger.data.api.WalletTopUpCheckoutResponse
import com.qualeno.messenger.data.api.WalletTopUpConfirmBody

/**
 * Thin pass-through over MessengerApi that unwraps response envelopes. No retries, validation or
 * caching happen here, and API exceptions reach the caller unchanged.
 */
class ChatRepository(
    private val api: MessengerApi,
) {

    // ── Wallet & payments ───────────────────────────────

    suspend fun paymentReceipt(paymentUuid: String): PeerPaymentDto =
        api.paymentReceipt(paymentUuid).payment

    suspend fun wallet(): WalletDto = api.wallet().wallet

    /**
     * The amount goes to the server as given; this layer never checks it for sign or range.
     */
    suspend fun walletTopUpCheckout(amount: Double): WalletTopUpCheckoutResponse =
        api.walletTopUpCheckout(TopUpBody(amount))

    /**
     * Callers pass whichever identifiers their checkout flow produced; unset ones are forwarded as
     * null.
     */
    suspend fun walletTopUpConfirm(
        topupUuid: String,
        sandboxToken: String? = null,
        checkoutSessionId: String? = null,
        paymentIntentId: String? = null,
    ): WalletTopUpCheckoutResponse = api.walletTopUpConfirm(
        WalletTopUpConfirmBody(
            topupUuid = topupUuid,
            sandboxToken = sandboxToken,
            checkoutSessionId = checkoutSessionId,
            paymentIntentId = paymentIntentId,
        ),
    )

    // Falls back from results to hits to messages, whichever is non-empty first.
    suspend fun searchMessages(
        q: String,
        limit: Int = 40,
        filter: String? = null,
        conversationUuid: String? = null,
    ): List<MessageSearchHitDto> {
        val res = api.searchMessages(q, limit, filter, conversationUuid)
        // When all three lists are empty, the empty messages list is returned, so callers always
        // get a list and never null.
        return res.results.ifEmpty { res.hits }.ifEmpty { res.messages }
    }

    suspend fun conversationMedia(uuid: String, type: String = "all", limit: Int = 120) =
        api.conversationMedia(uuid, type, limit)

    suspend fun searchGifs(q: String, limit: Int = 20) = api.searchGifs(q, limit)

    suspend fun pinMessage(conversationUuid: String, messageUuid: String): ConversationDto =
        api.pinMessage(conversationUuid, messageUuid).conversation

    /**
     * A null messageUuid is forwarded as-is.
     */
    suspend fun unpinMessage(conversationUuid: String, messageUuid: String? = null): ConversationDto =
        api.unpinMessage(conversationUuid, messageUuid).conversation

    suspend fun updateGroupDescription(conversationUuid: String, description: String): ConversationDto =
        api.updateGroupDescription(conversationUuid, GroupDescriptionBody(description)).conversation

    /**
     * Defaults to a 2000-message cap, sent in the request body.
     */
    suspend fun exportWithMedia(conversationUuid: String, limit: Int = 2000) =
        api.exportWithMedia(conversationUuid, ExportLimitBody(limit))

    suspend fun createTransferCode(): TransferCodeResponse = api.createTransferCode()

    suspend fun claimTransferCode(code: String): TransferClaimResponse =
        api.claimTransferCode(TransferClaimBody(code))

    suspend fun setAccountPin(pin: String, recoveryCode: String? = null, recoveryHint: String? = null) =
        api.setAccountPin(AccountPinBody(pin, recoveryCode, recoveryHint))

    suspend fun changeAccountPin(
        currentPin: String,
        pin: String,
        recoveryCode: String? = null,
        recoveryHint: String? = null,
    ): TwoStepWrap =
        api.changeAccountPin(
            AccountPinChangeBody(
                currentPin = currentPin,
                pin = pin,
                recoveryCode = recoveryCode,
                recoveryHint = recoveryHint,
            ),
        )

    /**
     * A null or missing valid flag counts as a failed check, so only an explicit true returns
     * true.
     */
    suspend fun verifyAccountPin(pin: String): Boolean =
        api.verifyAccountPin(AccountPinBody(pin)).valid == true

    /**
     * Goes through clearAccountPin and needs the current PIN in the body.
     */
    suspend fun removeAccountPin(pin: String) = api.clearAccountPin(AccountPinBody(pin))

    suspend fun recoverAccountPin(recoveryCode: String, newPin: String) =
        api.recoverAccountPin(RecoverAccountPinBody(recoveryCode, newPin))

    suspend fun getTwoStep(): TwoStepDto = api.getTwoStep().twoStep

    /**
     * Only the login-alert flag is sent; the updated two-step state comes back from the response.
     */
    suspend fun updateLoginAlerts(enabled: Boolean): TwoStepDto =
        api.updateTwoStep(TwoStepUpdateBody(enabled)).twoStep

    suspend fun securitySessions() = api.securitySessions()

    suspend fun revokeSecuritySession(id: Long) = api.revokeSecuritySession(id)

    suspend fun beginPasskeyRegistration(): PasskeyOptionsResponse = api.beginPasskeyRegistration()

    suspend fun beginPasskeyAssertion(): PasskeyOptionsResponse = api.beginPasskeyAssertion()
}

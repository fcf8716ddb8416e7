/*
 * Declares Retrofit suspend calls for the performance-bonus endpoints: overview, reading and
 * signing the agreement, allocations, checkout intent and confirmation, wallet contributions,
 * withdrawals and refunds. Each call suspends until the reply body is parsed into its DTO, and
 * non-2xx replies or I/O failures are thrown to the calling coroutine.
 */
package com.qualeno.messenger.data.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface PerformanceBonusApi {

    @GET("performance-bonus/overview")
    suspend fun overview(): PbOverviewDto

    @GET("performance-bonus/agreement")
    suspend fun agreement(): PbAgreementDto

    @POST("performance-bonus/agreement/sign")
    suspend fun sign(@Body body: PbSignRequest): PbSignResponse

    @GET("performance-bonus/allocations")
    suspend fun allocations(): PbAllocationsResponse

    @POST("performance-bonus/checkout/intent")
    suspend fun createCheckoutIntent(@Body body: PbCheckoutIntentRequest): PbCheckoutIntentDto

    @POST("performance-bonus/checkout/confirm")
    suspend fun confirmCheckout(@Body body: PbCheckoutConfirmRequest): PbCheckoutConfirmDto

    @POST("performance-bonus/contribute/wallet")
    suspend fun contributeWallet(@Body body: PbContributeWalletRequest): PbContributeWalletResponse

    @GET("performance-bonus/withdrawals")
    suspend fun withdrawals(): PbWithdrawalsResponse

    /**
     * This call shares its path with withdrawals(), so only the HTTP method separates listing from
     * submitting.
     */
    @POST("performance-bonus/withdrawals")
    suspend fun requestWithdraw(@Body body: PbWithdrawRequest): PbWithdrawSubmitResponse

    @POST("performance-bonus/refunds/quote")
    suspend fun refundQuote(@Body body: PbRefundQuoteRequest): PbRefundQuoteResponse

    @GET("performance-bonus/refunds")
    suspend fun refunds(): PbRefundsResponse

    /**
     * This call takes the same request type as refundQuote, so the body sent for a quote can be
     * sent again here unchanged.
     */
    @POST("performance-bonus/refunds")
    suspend fun requestRefund(@Body body: PbRefundQuoteRequest): PbRefundSubmitResponse
}

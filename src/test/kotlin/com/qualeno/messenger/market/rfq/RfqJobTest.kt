package com.qualeno.messenger.market.rfq

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.commerce
import com.qualeno.messenger.stubs.creditWallet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

/** Alice posts an RFQ, compares two sellers' quotes, declines one, accepts the other and pays it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class RfqJobTest : RfqTestBase() {
    @Test
    fun postCompareDeclineAcceptAndPay() {
        // Credits Alice 100 so she can pay Carol's 90 quote; the end checks that 100 − 90 = 10 is
        // left.
        synchronized(server.state) { server.state.creditWallet(alice, 100.0) }
        fromRfqs {
            waitFor("No RFQs yet")
            // Leaving out nodes that take text keeps a field showing the same word from being
            // tapped instead of the button.
            tap(hasText("Post") and !hasSetTextAction())
            waitFor("Step 1 of 4")
            // A request without a title does not go on.
            tap("Next")
            // The error shows the wizard stayed on step 1, so the Title and Description fields
            // typed next are still there.
            waitFor("Add a title for your request.")
            type(hasSetTextAction() and hasText("Title"), "Office chairs")
            type(hasSetTextAction() and hasText("Description"), "Ergonomic, with arms")
            tap("Next")
            waitFor("Step 2 of 4")
            // Step 2 is passed with nothing entered.
            tap("Next")
            waitFor("Step 3 of 4")
            type(hasSetTextAction() and hasText("City"), "Dubai")
            tap("Next")
            waitFor("Step 4 of 4")
            // Post RFQ asks for a confirmation first; only Confirm sends the request.
            tap("Post RFQ")
            tap("Confirm")
            // rfq() finds the last RFQ with this title in server state, so it turns non-null once
            // the post has arrived.
            waitServer { rfq("Office chairs") != null }
            waitFor("RFQ posted.", substring = true)
            val posted = rfq("Office chairs")!!
            assertEquals("Dubai", posted.fields["city"])
            // The RFQ is stored under the signed-in user, Alice.
            assertEquals(alice.id, posted.ownerId)

            // Two sellers quote meanwhile, from their own apps.
            runBlocking {
                // Bob quotes 120 and Carol 90, so in lowest-first order Carol's card comes first
                // and Bob's second.
                commerceOf(bob).submitRfqQuote(posted.uuid, 120.0, etaDays = 5, note = "Mesh back")
                commerceOf(carol).submitRfqQuote(posted.uuid, 90.0, etaDays = 7)
            }

            tap("Office chairs")
            // Opening the RFQ loads its quotes; the count 2 shows both arrived.
            waitFor("Quotes (2) · lowest first")
            // Lowest first: Carol's 90 above Bob's 120; Bob's is declined.
            tap("Decline", index = 1)
            waitServer { quoteOf(posted, bob)?.status == "declined" }
            waitFor("Quote declined.")
            // Index 0 is Carol's quote, first in the lowest-first order; accepting it opens the
            // pay prompt awaited below.
            tap("Accept")
            waitServer { quoteOf(posted, carol)?.status == "accepted" }
            waitFor("Pay for accepted quote?")
            // Pay / Checkout shows both on the screen and in the prompt; the last node found is
            // the prompt's.
            tapLast("Pay / Checkout")
            waitServer { quoteOf(posted, carol)?.status == "paid" }
            waitFor("into escrow", substring = true)
            synchronized(server.state) {
                // single fails the test unless Alice has exactly one order, so paying must place
                // one and only one.
                val order = server.state.commerce().orders.single { it.buyerId == alice.id }
                assertEquals(90.0, order.fields["total_amount"])
                // The order belongs to Carol's business, the accepted seller, not Bob's.
                assertEquals(server.state.commerce().businessOf(carol.id)!!.uuid, order.businessUuid)
                assertEquals(10.0, server.state.broadcastAccount(alice.id).walletBalance, 0.001)
                // Payment also moves the RFQ itself to in_escrow.
                assertEquals("in_escrow", posted.status)
            }
        }
    }
}

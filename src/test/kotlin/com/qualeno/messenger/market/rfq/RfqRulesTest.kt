package com.qualeno.messenger.market.rfq

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performTextClearance
import com.qualeno.messenger.data.api.CreateRfqBody
import com.qualeno.messenger.stubs.becomeSeller
import com.qualeno.messenger.stubs.commerce
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the RFQ job rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class RfqRulesTest : RfqTestBase() {
    /** Paying an accepted quote answers unpaid while the wallet is short: no order, the quote stays accepted. */
    @Test
    fun payingWithAShortWalletPlacesNoOrder() {
        // Alice creates an AED RFQ, Bob quotes 40 and Alice accepts, all through the API, so the
        // screen opens at the pay step; nothing here credits Alice's wallet.
        val uuid = runBlocking {
            val mine = commerceOf(alice)
            // Both nullable layers of the answer are forced with !!, so a missing RFQ or uuid
            // fails here rather than later.
            val uuid = mine.createRfq(CreateRfqBody(title = "Printer toner", type = "product", currency = "AED")).rfq!!.uuid!!
            val quote = commerceOf(bob).submitRfqQuote(uuid, 40.0).quote!!.uuid!!
            mine.acceptRfqQuote(quote)
            uuid
        }
        fromRfqs {
            tap("Printer toner")
            waitFor("Quotes (1) · lowest first")
            // The first Pay / Checkout is the screen's and opens the prompt; tapLast then picks
            // the prompt's own button.
            tap("Pay / Checkout")
            waitFor("Pay for accepted quote?")
            tapLast("Pay / Checkout")
            waitFor("Insufficient wallet balance", substring = true)
            val rfq = rfq("Printer toner")!!
            synchronized(server.state) {
                // A refused payment leaves no order for Alice, and both the quote and the RFQ keep
                // the accepted status.
                assertTrue(server.state.commerce().orders.none { it.buyerId == alice.id })
                assertEquals("accepted", quoteOf(rfq, bob)!!.status)
                assertEquals("accepted", rfq.status)
            }
            // The uuid returned at creation matches the one found by title, so the checks above
            // read this test's RFQ.
            assertEquals(uuid, rfq.uuid)
        }
    }

    /** A seller quotes on an open RFQ from the Open tab (an amount that is no number is refused), then withdraws it. */
    @Test
    fun sellerQuotesFromOpenAndWithdraws() {
        // Alice becomes a seller on the server before the app starts, so she is the one quoting
        // here.
        synchronized(server.state) { server.state.becomeSeller(alice) }
        // The RFQ is Bob's, not Alice's, so it shows under Open while her own list stays empty.
        runBlocking { commerceOf(bob).createRfq(CreateRfqBody(title = "Catering for 40", type = "service", city = "Dubai")) }
        fromRfqs {
            // Alice's own list has loaded.
            waitFor("No RFQs yet")
            // isSelectable picks the Open tab and not other text that reads Open.
            tap(hasText("Open") and isSelectable())
            tap("Catering for 40")
            waitFor("Submit your quote")
            val amount = hasSetTextAction() and hasText("Amount (AED)")
            // Text that is no number leaves Submit quote disabled; the wait below passes only once
            // the disabled button is found.
            type(amount, "abc")
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Submit quote") and isNotEnabled()).fetchSemanticsNodes().isNotEmpty() }
            // The field is cleared first so that it holds only 250.
            compose.onAllNodes(amount)[0].performTextClearance()
            type(amount, "250")
            type(hasSetTextAction() and hasText("ETA (days)"), "3")
            tap("Submit quote")
            val rfq = rfq("Catering for 40")!!
            // The amount is stored as the number 250.0; comparing with a Double matches only once
            // the submit has reached the server.
            waitServer { quoteOf(rfq, alice)?.fields?.get("amount") == 250.0 }
            waitFor("Quote submitted/updated.")
            // A quote moves the RFQ from open to quoted, and withdrawing the only quote moves it
            // back to open below.
            assertEquals("quoted", rfq.status)
            tap("Withdraw my quote")
            waitServer { quoteOf(rfq, alice)?.status == "withdrawn" }
            waitFor("Quote withdrawn.")
            assertEquals("open", rfq.status)
        }
    }

    /** Alice turns to Open while her own list is still on its way: its late answer does not fill Open. */
    @Test
    fun lateAnswerOfMyRfqsStaysOutOfOpen() {
        // One RFQ of Alice's and one of Bob's give each list a title of its own to tell them
        // apart.
        runBlocking {
            commerceOf(alice).createRfq(CreateRfqBody(title = "Office chairs", type = "product"))
            commerceOf(bob).createRfq(CreateRfqBody(title = "Catering for 40", type = "service", city = "Dubai"))
        }
        var mineAskedAt = 0L
        // Every GET on a path ending in /rfqs is held 3 000 ms, and mineAskedAt records when such
        // a request last came in; any other request is answered at once.
        server.answerDelay = { r ->
            if (r.method == "GET" && r.requestUrl?.encodedPath?.endsWith("/rfqs") == true) 3_000L.also { mineAskedAt = System.currentTimeMillis() } else 0L
        }
        try {
            fromRfqs {
                // Waits until the My RFQs request is being held, so the tab switch happens while
                // its answer is still pending.
                waitServer { mineAskedAt > 0 }
                tap(hasText("Open") and isSelectable())
                waitFor("Catering for 40")
                // The answer for My RFQs has come back meanwhile.
                compose.waitUntil(10_000) { compose.waitForIdle(); System.currentTimeMillis() > mineAskedAt + 4_000 }
                assertTrue(shown("Catering for 40"))
                assertFalse(shown("Office chairs"))
            }
        } finally {
            // Runs even when an assertion fails, so requests after this test are no longer held.
            server.answerDelay = { 0L }
        }
    }
}

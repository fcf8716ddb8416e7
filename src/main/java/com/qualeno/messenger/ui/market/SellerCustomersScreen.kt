/*
 * Shows a seller's customer list, fetched from the repository when the screen first appears and
 * again on each edit of the search field. The list, query and error message are remembered state.
 * Each fetch result updates that state only if it still matches the current query. Each customer
 * row shows a name, the latest order when there is one, and totals. Tapping a row that carries a
 * conversation id hands it to onOpenChat with the kind "direct".
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.BusinessCustomerDto

import kotlinx.coroutines.launch

/**
 * Customer directory built from the users who have ordered from this business,
 * with their latest order and a tap-through into the shared direct conversation.
 */
@Composable
fun SellerCustomersScreen(
    repository: CommerceRepository,
    onBack: () -> Unit,
    onOpenChat: (conversationUuid: String, name: String, kind: String) -> Unit,
) {
    val commerce = repository
    // Starts empty, so before the first fetch returns, the hint text below is shown.
    var customers by remember { mutableStateOf<List<BusinessCustomerDto>>(emptyList()) }
    var query by remember { mutableStateOf("") }
    // Set from ApiError.message on failure and cleared on the next success; a failure leaves the
    // previous customer list on screen.
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // The default reads the current query at call time, and blank text becomes null so no search
    // filter is sent. Each call launches its own request without cancelling earlier ones; an answer
    // for other text than the field now holds is dropped, so a late one cannot replace a newer list.
    fun reload(q: String? = query.ifBlank { null }) {
        scope.launch {
            // Wrapping the call in a Result lets the staleness check below drop both late
            // successes and late failures. For example, if "an" is answered after the field reads
            // "ann", "an" != "ann", so takeIf yields null and nothing is applied.
            runCatching { commerce.businessCustomers(q) }
                .takeIf { q == query.ifBlank { null } }
                ?.onSuccess { customers = it; error = null }
                ?.onFailure { error = ApiError.message(it) }
        }
    }
    // The Unit key runs the first load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Customers") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; reload(it.ifBlank { null }) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Search customer") },
                singleLine = true,
            )
            // Drawn above the rows, which may still show the results of an earlier successful
            // fetch.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            // The hint is shown only when there is no error, so a failed first load shows just the
            // error message.
            if (customers.isEmpty() && error == null) {
                Text(
                    "Buyers who order from you show up here with their last order.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Every row is composed at once inside the scrolling Column rather than lazily.
            customers.forEach { c ->
                val name = c.user?.name ?: c.user?.nickname ?: "Customer"
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // A customer without a conversation id still gets a clickable row, but
                            // a tap does nothing.
                            val uuid = c.conversationUuid ?: return@clickable
                            onOpenChat(uuid, name, "direct")
                        }
                        .padding(vertical = 8.dp),
                ) {
                    Text(name, fontWeight = FontWeight.SemiBold)
                    // Omitted when there is no last order. The title falls back to the order
                    // number, and a null currency prints as empty text.
                    c.lastOrder?.let { o ->
                        Text(
                            "Last order: ${o.title ?: o.orderNumber} · ${o.status} · ${o.totalAmount} ${o.currency ?: ""}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Null totals show as 0 orders and 0.0 spent.
                    Text(
                        "${c.ordersCount ?: 0} orders · spent ${c.totalSpent ?: 0.0}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // Leaves space below the last row.
            Spacer(Modifier.height(8.dp))
        }
    }
}

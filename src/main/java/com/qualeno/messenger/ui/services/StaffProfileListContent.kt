/*
 * Builds the rows of a lazy list for one staff or business profile. An instance holds the profile,
 * gallery URLs, menu groups, catalog items, two caller-owned MutableState holders and the action
 * callbacks. When invoked with a LazyListScope, it appends items in a fixed top-to-bottom order.
 * Sections backed by null or empty data are skipped. The header, the tabs-or-message slot, the
 * catalog area and the contact footer are always emitted.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.MenuGroupDto

/**
 * Implementing Function1 lets an instance serve as the LazyListScope content function. It keeps
 * only the constructor references and reads them on each invocation.
 */
private class StaffProfileListContent(
    private val gallery: List<String>,
    private val staff: BusinessDto,
    private val groups: List<MenuGroupDto>,
    private val activeItems: List<CatalogDto>,
    private val lightboxIndex: MutableState<Int?>,
    private val onToggleFavorite: () -> Unit,
    private val selectedGroupKey: MutableState<String>,
    private val onBookService: (CatalogDto) -> Unit,
    private val onOpenNearby: (String) -> Unit,
    private val onMessage: () -> Unit,
    private val onOpenStorefront: () -> Unit,
    private val onCall: () -> Unit,
    private val onVideoCall: () -> Unit
) : Function1<LazyListScope, Unit> {
    /**
     * The parameter named LazyColumn is the scope that receives items, and the order of calls
     * below is the display order.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        // Galería delgada en la parte superior; se omite si no hay fotos.
        if (gallery.isNotEmpty()) {
            LazyColumn.item { StaffGalleryThumbStrip(gallery, lightboxIndex) }
        }

        LazyColumn.item { StaffHeader(staff = staff, onToggleFavorite = onToggleFavorite) }

        // Franja «quién atiende físicamente (mismo inmueble)»; se omite si el texto está vacío.
        staff.venueHonesty?.takeIf { it.isNotBlank() }?.let { honesty ->
            LazyColumn.item { VenueHonestyBar(honesty) }
        }

        // Horario de atención estructurado; se omite si no hay días configurados.
        staff.businessHours?.days?.takeIf { it.isNotEmpty() }?.let { days ->
            LazyColumn.item { BusinessHoursCard(days) }
        }

        if (groups.isNotEmpty()) {
            // selectedGroupKey is handed to the tabs as the same MutableState the caller holds, so
            // both sides share one selection value.
            LazyColumn.item { GroupTabs(groups, selectedGroupKey) }
        } else {
            LazyColumn.item { Text("No encontré servicios compatibles con tu búsqueda.") }
        }

        // This check is independent of the groups branch above, so with no groups and no items the
        // same message text is emitted twice.
        if (activeItems.isEmpty()) {
            LazyColumn.item {
                Text(
                    text = "No encontré servicios compatibles con tu búsqueda.",
                    color = TextSecondary
                )
            }
        } else {
            // Keys come from item.id, so ids must be unique within activeItems; Compose rejects
            // duplicate keys in one list.
            LazyColumn.items(
                items = activeItems,
                key = { item -> item.id }
            ) { item ->
                StaffCatalogItemRow(
                    item = item,
                    onBook = { onBookService(item) }
                )
            }
        }

        // Sección «equipo»: se muestra salvo que showTeam sea false y solo si hay
        // miembros registrados. No aplica al freelancer.
        if (staff.showTeam != false && staff.profileType != "freelancer") {
            // A null showTeam counts as shown. For example, showTeam = null, profileType "salon"
            // and two members shows the section, while a freelancer never gets it.
            staff.team
                ?.takeIf { it.isNotEmpty() }
                ?.let { members -> LazyColumn.item { TeamSection(members) } }
        }

        // A null reviews list is treated as empty, so neither the heading nor any cards appear.
        val reviews = staff.reviews.orEmpty()
        if (reviews.isNotEmpty()) {
            LazyColumn.item {
                Text(
                    "Reseñas",
                    color = Gold,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 18.dp, bottom = 6.dp)
                )
            }
            // At most the first six reviews are shown, in list order, keyed by review id.
            LazyColumn.items(
                items = reviews.take(6),
                key = { review -> review.id }
            ) { review ->
                ServiceReviewCard(review)
            }
        }

        // Mapa embebido (`maps.embedUrl`); se omite si no hay URL.
        staff.maps?.embedUrl?.takeIf { it.isNotBlank() }?.let { embed ->
            LazyColumn.item { VendorMapEmbed(embedUrl = embed, placeLabel = staff.label) }
        }

        // A null and an empty nearby list both skip this item.
        staff.nearby
            .orEmpty()
            .takeIf { nearby -> nearby.isNotEmpty() }
            ?.let { nearby ->
                LazyColumn.item { NearbyVenues(nearby, onOpenNearby) }
            }

        // Footer de acciones de contacto: mensaje, tienda, llamada y video.
        LazyColumn.item {
            // The footer is appended last on every invocation, whichever sections above were
            // skipped.
            StaffFooterActions(
                staff = staff,
                onMessage = onMessage,
                onOpenStorefront = onOpenStorefront,
                onCall = onCall,
                onVideoCall = onVideoCall
            )
        }
    }
}

/*
 * Draws the group member list's round avatars and keeps small helpers for its rows.
 * memberAvatarColor hashes a member's label to one of eight fixed colours. AppAvatar shows the
 * image at the URL resolved by MediaUrlHelper, or else the label's uppercase first letter.
 * setMemberMenuId writes a member id into hoisted state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import coil.compose.AsyncImage
import com.qualeno.messenger.crypto.GroupE2eeHonesty
import com.qualeno.messenger.data.MediaUrlHelper
import java.util.Locale

/**
 * memberAvatarColor picks an index with floorMod, so a negative hashCode still lands in 0..7, e.g.
 * hashCode -3 gives index 5.
 */
private val memberAvatarPalette = listOf(
    Color(0xFF128C7E), Color(0xFF34B7F1), Color(0xFF7E57C2), Color(0xFFEF6C00),
    Color(0xFFD81B60), Color(0xFF43A047), Color(0xFF5C6BC0), Color(0xFF8D6E63),
)

/** A stable colour per member label. */
internal fun memberAvatarColor(label: String): Color =
    memberAvatarPalette[Math.floorMod(label.hashCode(), memberAvatarPalette.size)]

/** Round avatar: the image when [imageUrl] is set, else the label's first letter. */
@Composable
internal fun AppAvatar(label: String, imageUrl: String?, modifier: Modifier = Modifier, role: String = "user") {
    // A null imageUrl leaves url null, so the first-letter fallback is drawn.
    val url = imageUrl?.let { MediaUrlHelper.absolute(it) }
    Box(modifier = modifier.fillMaxSize().clip(CircleShape), contentAlignment = Alignment.Center) {
        if (!url.isNullOrBlank()) {
            // The label is the image's content description only for role "user"; other roles get
            // none.
            AsyncImage(
                model = url,
                contentDescription = if (role == "user") label else null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // An empty label gives empty text; Locale.ROOT keeps the uppercasing the same whatever
            // the device locale.
            Text(
                label.take(1).uppercase(Locale.ROOT),
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
        }
    }
}

/** The member-row line for the current user. */
internal fun GroupE2eeHonesty.youLabel(): String = "You"

/**
 * Only one id is stored, so a new id replaces the previous one.
 */
internal fun setMemberMenuId(state: MutableState<Long?>, memberId: Long?) {
    state.value = memberId
}

/*
 * Draws the team block of a lazy list: a heading above a horizontal row with one column per team
 * member. Each column shows a 64 dp circular avatar, then the member's name and, when present,
 * their role title. The avatar loads from the member's avatar URL after MediaUrlHelper makes it
 * absolute, or falls back to the first letter of the name. The member list is fixed when the
 * section is built and is only read by index while composing.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.ServiceTeamMemberDto

/**
 * Row positions index straight into this list, so its order is the left-to-right order on screen.
 */
internal class StaffTeamSection(
    private val members: List<ServiceTeamMemberDto>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(boxScope: LazyItemScope) {
                            Text("Team", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                            // Composes only the columns scrolled into view; spacedBy puts 12 dp
                            // between neighbouring columns but none before the first or after the
                            // last.
                            LazyRow(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // Compose needs lazy keys to be unique within the row. Any member
                                // without a uuid is keyed by its Int index, which never equals a
                                // String uuid.
                                items(
                                    count = members.size,
                                    key = { idx -> members[idx].uuid ?: idx },
                                ) { idx ->
                                    val m = members[idx]
                                    // Caps each column at 88 dp, so a long name or role is cut
                                    // with an ellipsis instead of widening the column; the 64 dp
                                    // avatar always fits within that cap.
                                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.widthIn(max = 88.dp)) {
                                        Box(
                                            modifier = Modifier
                                                .size(64.dp)
                                                .clip(CircleShape)
                                                .background(MaterialTheme.colorScheme.primaryContainer),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            // A null or blank URL falls through to the initial, so
                                            // blank values never reach the image loader; Crop
                                            // fills the circle that the Box's clip cuts out.
                                            if (!m.avatarUrl.isNullOrBlank()) {
                                                AsyncImage(
                                                    model = MediaUrlHelper.absolute(m.avatarUrl),
                                                    contentDescription = null,
                                                    contentScale = ContentScale.Crop,
                                                    modifier = Modifier.fillMaxSize(),
                                                )
                                            } else {
                                                // take(1) keeps at most one character: a null name
                                                // shows ?, and a name of Ana shows A.
                                                Text((m.displayName ?: "?").take(1), fontWeight = FontWeight.Bold)
                                            }
                                        }
                                        // Falls back to Team when the member has no display name,
                                        // while the avatar above falls back to ? for the same
                                        // case.
                                        Text(
                                            m.displayName ?: "Team",
                                            style = MaterialTheme.typography.labelMedium,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                        val role = m.roleTitle
                                        // Only a null role hides this line; unlike the avatar URL
                                        // check, a blank title is still composed and takes up a
                                        // line.
                                        if (role != null) {
                                            Text(
                                                role,
                                                style = MaterialTheme.typography.labelSmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                            )
                                        }
                                    }
                                }
                            }
    }
}

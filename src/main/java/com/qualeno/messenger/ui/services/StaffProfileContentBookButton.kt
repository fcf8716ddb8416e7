/*
 * Full-width Book button on a staff profile that hands its catalog entry to the booking callback.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.CatalogDto

@Composable
internal fun StaffProfileBookButton(
    bookTarget: CatalogDto,
    onBookService: (CatalogDto) -> Unit,
) {
    // Navigation bar insets are applied before the 12 dp and 10 dp padding, so that gap sits above
    // the system bar.
    Button(
        onClick = { onBookService(bookTarget) },
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) { Text("Book") }
}

/*
 * A composable lambda that shows an industry label in small 12sp text.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

 class IndustryLabel(

    private val industryLabel: String,

) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        // Limited to one line with an ellipsis, so long names cannot grow the layout.
        Text(industryLabel, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)

    }

}

/*
 * Holds twenty-five composable lambdas as properties of one internal object, so callers can pass
 * an instance built once instead of writing a new lambda at each call site. Twenty-two of them
 * call a CompanyChrome composable with no arguments, while lambda_15 to lambda_17 draw a text
 * label or an icon directly. The receiver type decides where each one fits: plain lambdas suit any
 * content slot, RowScope ones suit row-based slots such as button bodies, and LazyItemScope ones
 * suit lazy list items. Because every property is a var, reassigning one changes what every later
 * reader draws.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsCompanyChromeKt {

    internal var lambda_1: @Composable () -> Unit = { CompanyChrome.HomeTab() }

    internal var lambda_2: @Composable () -> Unit = { CompanyChrome.LabTab() }

    internal var lambda_3: @Composable () -> Unit = { CompanyChrome.BookingsTab() }

    internal var lambda_4: @Composable () -> Unit = { CompanyChrome.InboxTab() }

    internal var lambda_5: @Composable () -> Unit = { CompanyChrome.ProfileTab() }

    internal var lambda_6: @Composable () -> Unit = { CompanyChrome.ActionStack() }

    internal var lambda_7: @Composable () -> Unit = { CompanyChrome.AvailabilityCard() }

    /**
     * The RowScope receiver lets this lambda go straight into a row-content slot such as a button
     * body; the other RowScope properties below work the same way.
     */
    internal var lambda_8: @Composable RowScope.() -> Unit = { CompanyChrome.FilledButton() }

    internal var lambda_9: @Composable RowScope.() -> Unit = { CompanyChrome.OutlinedButton() }

    internal var lambda_10: @Composable () -> Unit = { CompanyChrome.NewServiceForm() }

    internal var lambda_11: @Composable () -> Unit = { CompanyChrome.ContentStudioTab() }

    internal var lambda_12: @Composable () -> Unit = { CompanyChrome.TeamTab() }

    internal var lambda_13: @Composable () -> Unit = { CompanyChrome.CalendarList() }

    internal var lambda_14: @Composable () -> Unit = { CompanyChrome.StaffAvailabilityEditor() }

    /**
     * Only the weight is set here, so size and colour come from the surrounding LocalTextStyle and
     * content colour.
     */
    internal var lambda_15: @Composable RowScope.() -> Unit = { Text("Book now", fontWeight = FontWeight.Bold) }

    /**
     * The second argument is the content description, so screen readers announce "Share catalogue"
     * for this icon.
     */
    internal var lambda_16: @Composable () -> Unit = { Icon(Icons.Default.Share, "Share catalogue") }

    internal var lambda_17: @Composable RowScope.() -> Unit = { Text("Catalogue link") }

    internal var lambda_18: @Composable RowScope.() -> Unit = { CompanyChrome.ServiceBookingSetActions() }

    internal var lambda_19: @Composable RowScope.() -> Unit = { CompanyChrome.StaffAddLocationChips() }

    internal var lambda_20: @Composable RowScope.() -> Unit = { CompanyChrome.TeamStaffCardActions() }

    /**
     * The LazyItemScope receiver matches the content parameter of a lazy list item, so this
     * property and the next two can be passed to item() as they are.
     */
    internal var lambda_21: @Composable LazyItemScope.() -> Unit = { CompanyChrome.CompanionPost() }

    internal var lambda_22: @Composable LazyItemScope.() -> Unit = { CompanyChrome.CompanionLookbook() }

    internal var lambda_23: @Composable LazyItemScope.() -> Unit = { CompanyChrome.ServicePlannerPlaceholder() }

    internal var lambda_24: @Composable RowScope.() -> Unit = { CompanyChrome.ListedItemWizardCopyLinkButton() }

    internal var lambda_25: @Composable RowScope.() -> Unit = { CompanyChrome.ListedItemWizardWhatsAppButton() }
}

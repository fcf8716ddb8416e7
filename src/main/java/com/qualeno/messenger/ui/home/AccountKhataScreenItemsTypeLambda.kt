/*
 * Returns null for every entry, whatever its contents.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.KhataEntry

val AccountKhataScreenItemsTypeLambda: (KhataEntry) -> Nothing? = { null }

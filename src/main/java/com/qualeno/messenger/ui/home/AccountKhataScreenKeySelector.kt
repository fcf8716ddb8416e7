/*
 * Returns the entry's id, widened to Any, to serve as its key.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.KhataEntry

private val AccountKhataScreenKeySelector: (KhataEntry) -> Any = { it.id }

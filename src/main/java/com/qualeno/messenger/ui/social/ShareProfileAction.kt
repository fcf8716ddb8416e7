/*
 * Zero-argument action that builds share text from one public user via ProfileShare.fromPublic and
 * passes it, with the context, to ProfileShare.open.
 */
package com.qualeno.messenger.ui.social

import android.content.Context

import com.qualeno.messenger.data.api.PublicUserDto
import com.qualeno.messenger.ui.util.ProfileShare

internal class ShareProfileAction(
	private val context: Context,
	private val user: PublicUserDto,
) : () -> Unit {

	override fun invoke() {
		ProfileShare.open(
			context = context,
			text = ProfileShare.fromPublic(user = user),
		)
	}
}

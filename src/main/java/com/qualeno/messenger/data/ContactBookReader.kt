/*
 * Reads the device address book into a flat list of contacts, one per distinct phone number and
 * one per distinct email address. Phone rows are read first, then email rows, both through the
 * content resolver, and each becomes a DeviceContact with only one of phone or email set. All
 * results pass through one insertion-ordered map, so a duplicate key keeps the last row's values
 * in the position where that key first appeared.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.provider.ContactsContract

object ContactBookReader {
    fun read(context: Context): List<DeviceContact> {
        // Keys are either the normalized phone or "e:" plus the lowercased email; phone keys hold
        // only digits and '+', so the two kinds never collide.
        val out = linkedMapOf<String, DeviceContact>()

        val phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
        )
        context.contentResolver.query(
            phoneUri,
            projection,
            null,
            null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        )?.use { cursor ->
            val nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val numIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIdx)?.trim().orEmpty().ifBlank { "Contact" }
                val raw = cursor.getString(numIdx)?.trim().orEmpty()
                // Keeps only digits and '+', so "+1 (555) 010-0000" becomes "+15550100000"; a
                // number with none of these characters is dropped.
                val phone = raw.filter { it.isDigit() || it == '+' }
                if (phone.isNotBlank()) {
                    out[phone] = DeviceContact(name = name, phone = phone, email = null)
                }
            }
        }

        val emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI
        val emailProjection = arrayOf(
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
        )
        context.contentResolver.query(emailUri, emailProjection, null, null, null)?.use { cursor ->
            val nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)
            val mailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIdx)?.trim().orEmpty().ifBlank { "Contact" }
                val email = cursor.getString(mailIdx)?.trim()?.lowercase().orEmpty()
                if (email.isNotBlank()) {
                    out["e:$email"] = DeviceContact(name = name, phone = null, email = email)
                }
            }
        }

        return out.values.toList()
    }
}

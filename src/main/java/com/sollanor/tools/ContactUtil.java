/*
 * Reads the phone's contact list into Contact objects through the system contacts provider, with
 * one row per phone number, so a person with two numbers appears twice. A ContactUtil wraps a
 * Context, and each call to query() runs a fresh provider query.
 */
package com.sollanor.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.sollanor.ui.entity.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录（需要 READ_CONTACTS 权限）。
 */
public class ContactUtil {

	private Context context;

	public ContactUtil(Context context) {
		this.context = context;
	}

	/**
	 * One Contact per phone number, with the contact's display name and the number without
	 * spaces or dashes. Empty when the contacts cannot be read.
	 */
	public List<Contact> query() {
		List<Contact> contacts = new ArrayList<Contact>();
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		if (cursor == null) {
			return contacts;
		}
		try {
			while (cursor.moveToNext()) {
				// Column indexes follow the projection order: 0 is the display name and 1 is the
				// number. Rows without a number are skipped.
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				Contact contact = new Contact();
				String name = cursor.getString(0);
				// a contact without a name shows its number
				contact.setName(name != null ? name : number);
				// Spaces and dashes are removed, so a number stored as "1-23 45" is saved as
				// "12345".
				contact.setMobilephone(number.replaceAll("[\\s-]", ""));
				contacts.add(contact);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return contacts;
	}
}

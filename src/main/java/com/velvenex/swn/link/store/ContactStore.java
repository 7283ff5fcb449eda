/*
 * Loads every row of the local contacts SQLite table into LocalContact objects. The helper, open
 * database and context are static, so each new ContactStore replaces them for all instances.
 * open() must run before getAllContacts(), which calls isOpen() on the shared database and would
 * throw NullPointerException if it had never been opened.
 */
package com.velvenex.swn.link.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

//Liste des contacts locaux
public class ContactStore {
	private static LocalContactsDbHelper dbHelper;
	private static SQLiteDatabase database;
	private static Context context;
	/**
	 * The order is fixed: readContact reads these by index, with 0 as the integer _id and 1 to 11
	 * as strings in the order the LocalContact constructor takes them.
	 */
	private static String[] columns = { LocalContactsDbHelper.COLUMN_CONTACT_ID, LocalContactsDbHelper.COLUMN_ID,
		LocalContactsDbHelper.COLUMN_LOOKUPKEY, LocalContactsDbHelper.COLUMN_NAME, 
		LocalContactsDbHelper.COLUMN_LASTSYNC, LocalContactsDbHelper.COLUMN_PHOTO, LocalContactsDbHelper.COLUMN_PHOTO_SMALL, 
		LocalContactsDbHelper.COLUMN_PHOTO_LASTSYNC, LocalContactsDbHelper.COLUMN_PHONES,
		LocalContactsDbHelper.COLUMN_PHONETYPE, LocalContactsDbHelper.COLUMN_STARRED, LocalContactsDbHelper.COLUMN_SENTTOWEAR,
		LocalContactsDbHelper.COLUMN_SENTTOWEAR };
	private String note = "";

    public ContactStore(Context context) {
        dbHelper = new LocalContactsDbHelper(context);
        ContactStore.context = context;
    }

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

    public List<LocalContact> getAllContacts() {
        List<LocalContact> contacts = new ArrayList<LocalContact>();;
        Cursor cursor = null;

        try {

            // Reopens the database after close(), which closes the helper's database.
            if (!database.isOpen()){
                 database = dbHelper.getWritableDatabase();
            }

            cursor = database.query(LocalContactsDbHelper.TABLE_NAME,
                    columns, null, null, null, null, null);

            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalContact contact = readContact(cursor);

                contacts.add(contact);
                cursor.moveToNext();
            }

        } catch (IllegalStateException e) {
            Log.e("getAllNotifications", "error info", e);
        } catch (SQLiteException e) {
            Log.e("getNotificationWithID", "SQLiteException:" + e.getMessage());
            // A SQLite failure yields null rather than an empty list, while an
            // IllegalStateException falls through and returns the rows read so far.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contacts;
    }

	// Builds a contact from the current cursor row
	private LocalContact readContact(Cursor cursor) {
		return new LocalContact(cursor.getInt(0),
				cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),
				cursor.getString(9),cursor.getString(10),cursor.getString(11));
	}


}

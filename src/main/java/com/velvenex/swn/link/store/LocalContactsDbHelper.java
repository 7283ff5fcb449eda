/*
 * Defines and creates the single LocalContacts SQLite table that ContactStore reads. Every column
 * except the autoincrement _id key is text not null, so each insert must supply all eleven text
 * values. A version change drops and rebuilds the table instead of migrating it.
 */
package com.velvenex.swn.link.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocalContactsDbHelper extends SQLiteOpenHelper {

  /**
   * Table name in the database
   * 
   */
  protected static final String TABLE_NAME = "LocalContacts";

  /**
   * Name of the database
   * 
   */
  private static final String DATABASE_NAME = "LocalContacts.db";

  /**
   * Table columns
   * 
   */
  public static final String COLUMN_CONTACT_ID = "_id";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_LOOKUPKEY = "lookupKey";
  public static final String COLUMN_NAME = "nom";
  public static final String COLUMN_LASTSYNC = "lastsync";
  public static final String COLUMN_PHOTO = "photo";
  public static final String COLUMN_PHOTO_SMALL = "photosmall";
  public static final String COLUMN_PHOTO_LASTSYNC = "photolastsync";
  /**
   * Holds all of a contact's numbers in one text value, which LocalContact splits on ::number::.
   */
  public static final String COLUMN_PHONES = "phones";
  /**
   * LocalContact splits this value on ::numbertype::.
   */
  public static final String COLUMN_PHONETYPE = "phonestype";
  public static final String COLUMN_STARRED = "starred";
  /**
   * LocalContact treats the text 1 as sent and any other value as not sent.
   */
  public static final String COLUMN_SENTTOWEAR = "senttowear";

  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which wipes all
   * stored contacts.
   */
  private static final int DATABASE_VERSION = 1;

  public LocalContactsDbHelper(Context context){
	  super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  // Database creation sql statement
  protected static final String DATABASE_CREATE = "create table "
      + TABLE_NAME + "(" + COLUMN_CONTACT_ID
      + " integer primary key autoincrement, " + COLUMN_ID
      + " text not null," + COLUMN_LOOKUPKEY
      + " text not null," + COLUMN_NAME
      + " text not null," + COLUMN_LASTSYNC
      + " text not null," + COLUMN_PHOTO
      + " text not null," + COLUMN_PHOTO_SMALL
      + " text not null," + COLUMN_PHOTO_LASTSYNC
      + " text not null," + COLUMN_PHONES
      + " text not null," + COLUMN_PHONETYPE
      + " text not null," + COLUMN_STARRED
      + " text not null,"
      + COLUMN_SENTTOWEAR
      + " text not null);";

  /**
   * SQLiteOpenHelper runs this only when the database is first created.
   */
  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(MessagesDbHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    // IF EXISTS keeps the drop from failing when the table is absent. onCreate then rebuilds the
    // table empty.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    onCreate(db);
  }
}

/*
 * Creates a messages table of eight required text columns keyed by an autoincrement _id. On any
 * version change it drops and recreates the table, losing all rows.
 */
package com.velvenex.swn.link.store;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessagesDbHelper extends SQLiteOpenHelper {

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL("create table messages(_id integer primary key autoincrement, messagetype text not null,messagenumber text not null,messageid text not null,messagetime text not null,message text not null,messagetime2 text not null,messageok text not null,messageparent text not null);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(MessagesDbHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS " + "messages");
    onCreate(db);
  }

  /**
   * A null name makes SQLiteOpenHelper use an in-memory database, so the messages table lasts only
   * while that database is open.
   */
  protected MessagesDbHelper() {
    // Passes a null context, null name, version 1 and default open params to the parent constructor.
    super(null, null, 1, new SQLiteDatabase.OpenParams.Builder().build());
  }

}

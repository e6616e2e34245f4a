// Stand-in for the chat UI library's contact store, written for this project.
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import com.easemob.chatuidemo.domain.User;

/**
 * Chat contacts in their own SQLite database.
 */
public class UserDao {
	private static final String TABLE = "chat_user";

	private final SQLiteOpenHelper helper;

	public UserDao(Context context) {
		helper = new SQLiteOpenHelper(context, "chat_users.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, nick TEXT, header TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Inserts the contact, or replaces the one with the same user name. */
	public void saveContact(User user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("username", user.getUsername());
			values.put("nick", user.getNick());
			values.put("header", user.getHeader());
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(TABLE, new String[] { "username", "nick", "header" }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				User user = new User();
				user.setUsername(c.getString(0));
				user.setNick(c.getString(1));
				user.setHeader(c.getString(2));
				users.put(user.getUsername(), user);
			}
		} finally {
			c.close();
			db.close();
		}
		return users;
	}
}

/*
 * Wraps the database from DBOpenHelper in a process-wide singleton and offers read and write
 * operations on the Client and Contact tables. Each public method opens a writable connection into
 * the shared db field if none is open, does its work, then closes it and nulls the field in
 * finally, so no connection outlives a call. Failures are printed and turned into false, null or
 * an empty or partial list instead of being thrown. Default-contact handling is spread over
 * setDefaultContact, cancelDefaultContact and getDefaultContact, which all act on the isDefault
 * column.
 */
package ygdj.o2o.online.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Contact;

public class SQLiteHelper {
    public static final String TAG = SQLiteHelper.class.getName();

    /**
     * Set once in the private constructor and used only to hand out writable connections.
     */
    private SQLiteOpenHelper sqlHelper;

    /**
     * Shared connection: each method reopens it when null or closed, and closes and nulls it in
     * its finally block.
     */
    private SQLiteDatabase db;


    /**
     * Built by the first getInstance call; the Context given then is the one DBOpenHelper keeps,
     * and contexts passed later are ignored.
     */
    private static SQLiteHelper instance;

    private SQLiteHelper(Context context) {

        if (sqlHelper == null)
            sqlHelper = new DBOpenHelper(context);
    }

    public static SQLiteHelper getInstance(Context context) {

        if (instance == null)
            instance = new SQLiteHelper(context);
        return instance;

    }

    /**
     * Inserts the client, or overwrites the row with the same uid if one exists, and returns
     * whether a row was written. Example: uid 7 already stored, the query finds 1 row, update
     * returns 1, result true.
     */
    public boolean addClient(Client item) {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        Cursor c = null;

        try {

            ContentValues values = new ContentValues();
            values.put("uid", item.getUid());
            values.put("name", item.getName());
            values.put("sex", item.getGender());
            values.put("phone", item.getPhone());
            values.put("photo", item.getPhoto());


            // Checking for an existing uid first matters because uid is the primary key, so a
            // second insert with it would fail and insert would return -1.
            c = db.query(DBOpenHelper.TABLE_CLIENT, null,
                    "uid=" + item.getUid(), null, null, null, null);

            if (c.getCount() > 0) {

                int count = db.update(DBOpenHelper.TABLE_CLIENT, values,
                        "uid=" + item.getUid(), null);
                return count > 0;
            }
            long id = db.insert(DBOpenHelper.TABLE_CLIENT, null, values);

            // insert returns -1 on failure, otherwise the new rowid, which for an INTEGER PRIMARY
            // KEY column equals the uid.
            return id >= 0;

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // The cursor is closed before the connection it was read from.
            if (c != null)
                c.close();
            if (db != null) {

                db.close();
                db = null;
            }

        }
        return false;

    }


    /**
     * 更新人员信息
     *
     * @param item
     * @return
     */

    public boolean updateClient(Client item) {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        Cursor c = null;

        try {

            ContentValues values = new ContentValues();
            values.put("uid", item.getUid());
            values.put("name", item.getName());
            values.put("sex", item.getGender());
            values.put("phone", item.getPhone());
            values.put("photo", item.getPhoto());

            //清空用户表
            db.delete(DBOpenHelper.TABLE_CLIENT, null, null);

            // The delete above empties the table, so afterwards it holds only this client, or
            // nothing at all if insert returns -1 and the method returns false.
            long ret = db.insert(DBOpenHelper.TABLE_CLIENT, null, values);

            return !(ret < 0);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (c != null)
                c.close();
            if (db != null) {

                db.close();
                db = null;
            }

        }
        return false;

    }


    /**
     * Returns the first Client row, or null when the table is empty; since updateClient keeps a
     * single row, that row is the stored user.
     */
    public Client getClient() {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        // getAllClient closes the connection in its finally, so db is null again once this
        // returns.
        List<Client> clientList = getAllClient();

        if (clientList.isEmpty())
            return null;
        else {
            return clientList.get(0);
        }

    }

    /**
     * Reads every Client row into a new list; an empty table gives an empty list, and an exception
     * mid-read leaves the rows read so far.
     */
    public ArrayList<Client> getAllClient() {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        ArrayList<Client> list = new ArrayList<Client>();

        Cursor c = null;

        try {

            c = db.query(DBOpenHelper.TABLE_CLIENT, null, "", null, null, null,
                    null);

            while (c.moveToNext()) {

                Client item = new Client();

                // Columns are found by name, so their order in the CREATE statement does not
                // matter; the sex column fills the gender field.
                item.setUid(c.getInt(c.getColumnIndex("uid")));

                item.setName(c.getString(c.getColumnIndex("name")));

                item.setPhone(c.getString(c.getColumnIndex("phone")));

                item.setPhoto(c.getString(c.getColumnIndex("photo")));

                item.setGender(c.getString(c.getColumnIndex("sex")));

                list.add(item);
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (c != null)
                c.close();

            if (db != null) {

                db.close();
                db = null;
            }

        }
        return list;

    }

    /**
     * Inserts a new contact and writes the generated _id back into the object; other contacts'
     * isDefault flags are left as they are.
     */
    public boolean addContact(Contact contact) {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        try {

            ContentValues values = new ContentValues();

            values.put("name", contact.getName());
            values.put("phone", contact.getPhone());
            values.put("address", contact.getAddress());
            values.put("isDefault", contact.isDefault() ? 1 : 0);

            long id = db.insert(DBOpenHelper.TABLE_CONTACT, null, values);

            // The id is insert's returned rowid cast to int; true is returned whenever insert does
            // not throw.
            contact.setId((int) id);
            return true;

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (db != null) {

                db.close();
                db = null;
            }
        }
        return false;

    }


    /**
     * Loads every contact into a list, empty when the table is empty.
     */
    public ArrayList<Contact> getAllContact() {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        ArrayList<Contact> list = new ArrayList<Contact>();

        Cursor c = null;

        try {

            c = db.query(DBOpenHelper.TABLE_CONTACT, null, "", null, null, null,
                    null);

            while (c.moveToNext()) {

                Contact item = new Contact();

                item.setId(c.getInt(c.getColumnIndex("_id")));

                item.setName(c.getString(c.getColumnIndex("name")));

                item.setPhone(c.getString(c.getColumnIndex("phone")));

                item.setAddress(c.getString(c.getColumnIndex("address")));

                // Only a stored value of exactly 1 counts as default.
                item.setDefault(c.getInt(c.getColumnIndex("isDefault")) == 1);


                list.add(item);
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (c != null)
                c.close();

            if (db != null) {

                db.close();
                db = null;
            }

        }
        return list;
    }


    /**
     * Deletes by _id with a bound argument; the deleted-row count is not checked, so true is
     * returned even when no row matched.
     */
    public boolean deleteContact(int id) {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        try {
            db.delete(DBOpenHelper.TABLE_CONTACT, "_id=?", new String[]{String.valueOf(id)});
            return true;
        } catch (Exception e) {

            e.printStackTrace();

        } finally {


            if (db != null) {

                db.close();
                db = null;
            }
        }
        return false;
    }

    /**
     * 更新联系人信息
     *
     * @param contact
     * @return
     */
    public boolean updateContact(Contact contact) {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        try {

            ContentValues values = new ContentValues();

            // Overwrites all four editable columns while _id serves only as the WHERE key; setting
            // isDefault here does not clear other contacts' flags.
            values.put("isDefault", contact.isDefault() ? 1 : 0);
            values.put("address", contact.getAddress());
            values.put("phone", contact.getPhone());
            values.put("name", contact.getName());

            db.update(DBOpenHelper.TABLE_CONTACT, values, "_id=" + contact.getId(), null);

            // True even when no row had this id, since update's count is ignored.
            return true;

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (db != null) {

                db.close();
                db = null;
            }

        }
        return false;

    }


    /**
     * Clears the default flag on one contact unless the table holds exactly one contact. Example:
     * three contacts, id 5 flagged, the count is 3, update changes 1 row, result true; an id not
     * in the table gives false.
     */
    public boolean cancelDefaultContact(int defaultContactId) {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        Cursor c = null;

        try {

            // All contacts are queried only so their number can be counted.
            c = db.query(DBOpenHelper.TABLE_CONTACT, null, "", null, null, null,
                    null);

            // The only contact stays the default one
            if (c.getCount() == 1)
                return false;


            ContentValues values = new ContentValues();
            values.put("isDefault", 0);

            int count = db.update(DBOpenHelper.TABLE_CONTACT, values, "_id=" + defaultContactId, null);

            return count > 0;

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (c != null)
                c.close();

            if (db != null) {

                db.close();
                db = null;
            }

        }

        return false;

    }


    /**
     * Makes the given contact the default by first clearing isDefault on every flagged row and
     * then setting it on that _id. If no row has that id, false is returned and all flags stay
     * cleared.
     */
    public boolean setDefaultContact(int defaultContactId) {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        try {

            ContentValues values = new ContentValues();
            values.put("isDefault", 0);
            db.update(DBOpenHelper.TABLE_CONTACT, values, "isDefault=1", null);

            // The same ContentValues is reused; put replaces the earlier 0 so only isDefault is
            // written.
            values.put("isDefault", 1);
            int count = db.update(DBOpenHelper.TABLE_CONTACT, values, "_id=" + defaultContactId, null);

            return count > 0;

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (db != null) {

                db.close();
                db = null;
            }
        }

        return false;
    }

    /**
     * Returns the first contact flagged as default, or null when none is flagged or the query
     * fails.
     */
    public Contact getDefaultContact() {

        if (db == null || !db.isOpen()) {

            db = sqlHelper.getWritableDatabase();
        }

        Cursor c = null;

        try {

            c = db.query(DBOpenHelper.TABLE_CONTACT, null, "isDefault=?", new String[]{"1"}, null, null,
                    null);

            // Only the first matching row is read; if several are flagged, SQLite's row order
            // decides which one is returned.
            if (c.moveToNext()) {

                Contact item = new Contact();

                item.setId(c.getInt(c.getColumnIndex("_id")));

                item.setName(c.getString(c.getColumnIndex("name")));

                item.setPhone(c.getString(c.getColumnIndex("phone")));

                item.setAddress(c.getString(c.getColumnIndex("address")));

                item.setDefault(c.getInt(c.getColumnIndex("isDefault")) == 1);


                // finally still closes the cursor and the connection before this value reaches the
                // caller.
                return item;
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (c != null)
                c.close();

            if (db != null) {

                db.close();
                db = null;
            }

        }
        return null;

    }
}

/*
 * Keeps two local SQLite tables of product rows, a search list and a wish list, on top of
 * SQLiteOpenHelper, with every column stored as text. The constructor only builds the CREATE
 * statements. The framework runs onCreate with those statements the first time the database is
 * opened, and onUpgrade drops and rebuilds both tables when the version rises. Each save method
 * inserts or updates by id, each getter hands back a raw cursor, and the delete methods remove
 * rows.
 */
package jaltaren.com.shopping.indian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Holds the last writable handle that a method obtained. The update and delete paths close it,
     * and the next getReadableDatabase or getWritableDatabase call opens the database again.
     */
    private SQLiteDatabase sqLiteDatabase;
    private String createFavList;
    private String createSearchList;

    public DBHelper(Context context) {
        // Version 1. Raising this number makes onUpgrade drop both tables, so all saved search and
        // wish list rows are lost on upgrade.
        super(context, "BhartiMart.db", null, 1);

        /****************** search list  *********************
         * id
         * name
         * price
         * image
         *********************************************************/
        this.createSearchList = "create table if not exists search_list(id text, name text, price text, image text)";

        /****************** Whishlist List  *********************
         * id
         * name
         * price
         * image
         * qty
         ********************************************************/
        this.createFavList = "create table if not exists fav_list(id text, name text, price text, image text, qty text)";


    }

    /**
     * Creates both tables. The "if not exists" clause keeps a repeat run, such as the one from
     * onUpgrade, from failing.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createFavList);
        sqLiteDatabase.execSQL(createSearchList);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Fav_list);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Search_List);
        onCreate(sqLiteDatabase);
    }


    public final static String Search_List = "search_list";

    public void saveSearchList(String id, String name, String price, String image) {

        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("price", price);
        cv.put("image", image);

        // Neither table has a key, so one row per id holds only because every write checks first.
        // Saving id "17" twice inserts on the first call, where the count is 0, and updates that
        // same row on the second.
        String qry = "Select * from " + Search_List + " Where id = ?";
        Cursor c = getReadableDatabase().rawQuery(qry, new String[]{String.valueOf(id)});
        if (c.getCount() == 0) {
            getWritableDatabase().insert(Search_List, null, cv);
        } else {
            sqLiteDatabase = getWritableDatabase();
            qry = "update " + Search_List + " set id = ?,name = ?,price = ?,image = ? Where id = ?";

            sqLiteDatabase.execSQL(qry, new Object[]{id, name, price, image, id});
            sqLiteDatabase.close();
        }
        c.close();
    }

    public Cursor getSearchList() {
        // The caller owns the returned cursor and must close it. Rows come back in no stated
        // order, because the query has no ORDER BY.
        String qry = "Select * FROM " + Search_List;
        return getReadableDatabase().rawQuery(qry, null);
    }

    public void deleteSearchItems() {
        sqLiteDatabase = getWritableDatabase();
        String qry = "Delete from " + Search_List;
        sqLiteDatabase.execSQL(qry);
        sqLiteDatabase.close();
    }


    public final static String Fav_list = "fav_list";

    public void saveWishList(String id, String name, String price, String image, String qty) {

        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("price", price);
        cv.put("image", image);
        cv.put("qty", qty);

        String qry = "Select * from " + Fav_list + " Where id = ?";
        Cursor c = getReadableDatabase().rawQuery(qry, new String[]{String.valueOf(id)});
        if (c.getCount() == 0) {
            getWritableDatabase().insert(Fav_list, null, cv);
        } else {
            sqLiteDatabase = getWritableDatabase();
            // Also rewrites qty, so a later save replaces the stored quantity rather than adding
            // to it.
            qry = "update " + Fav_list + " set id = ?,name = ?,price = ?,image = ?,qty = ? Where id = ?";

            sqLiteDatabase.execSQL(qry, new Object[]{id, name, price, image, qty, id});
            sqLiteDatabase.close();
        }
        c.close();
    }

    public Cursor getWishList() {
        String qry = "Select * FROM " + Fav_list;
        return getReadableDatabase().rawQuery(qry, null);
    }

    /**
     * An empty id deletes every wish list row, and any other id deletes only the rows with that
     * id. A null id throws NullPointerException before any SQL runs.
     */
    public void deleteWishlistItems(String id) {
        sqLiteDatabase = getWritableDatabase();
        String qry = "Delete from " + Fav_list;
        Object[] args = new Object[0];
        if(!id.equals("")){
            qry += " WHERE id = ?";
            args = new Object[]{id};
        }
        sqLiteDatabase.execSQL(qry, args);
        sqLiteDatabase.close();
    }

}

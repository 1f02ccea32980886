/*
 * Saves favorited Twitter items in a local SQLite table and reads them back. The constructor opens
 * one writable handle through the nested helper, which creates the table on first use and
 * recreates it on a version change. All later methods share that handle until close() is called.
 * Each item's URL list is flattened to one comma-separated string on insert and split again in
 * selectAll, which also sorts the result with ArraySort before returning it. The table has no key,
 * so inserting the same id twice stores two rows.
 */
package com.quamevan.baseapplication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.baseapplication.util.ArraySort;

import java.util.ArrayList;
import java.util.Arrays;

public class FavoritesDatabase {

    public static final String TAG = FavoritesDatabase.class.getSimpleName();

    private final static String TWITTER_TABLE   = "favorites";
    private final static String TWITTER_ID_COL  = "id";
    private final static String TWITTER_MESSAGE_COL = "message";
    private final static String TWITTER_PHOTO_COL = "photo";
    private final static String TWITTER_DATE_COL = "date";
    private final static String TWITTER_NAME_COL = "name";
    private final static String TWITTER_URLS_COL = "urls";

    private final static int DATABASE_VERSION = 1;
    private final static String DB_NAME = "favorites.db";
    private final static String[] TWITTER_COLUMNS = {
            TWITTER_ID_COL, TWITTER_MESSAGE_COL, TWITTER_PHOTO_COL, TWITTER_DATE_COL, TWITTER_NAME_COL, TWITTER_URLS_COL
    };


    private static class InternalHelper extends SQLiteOpenHelper {

        /**
         * Each %n$s placeholder takes the n-th argument passed to String.format, so the table name
         * comes first and then the six column names in this order. Every column is TEXT, and none
         * is a key.
         */
        private final static String CREATE_TWITTER_TABLE = "CREATE TABLE %1$s (%2$s TEXT, %3$s TEXT, %4$s TEXT, %5$s TEXT, %6$s TEXT, %7$s TEXT )";

        public InternalHelper(Context context){
            super(context, DB_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(String.format(CREATE_TWITTER_TABLE, TWITTER_TABLE, TWITTER_ID_COL, TWITTER_MESSAGE_COL,
                    TWITTER_PHOTO_COL, TWITTER_DATE_COL, TWITTER_NAME_COL, TWITTER_URLS_COL));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version bump deletes every saved favorite, because the old table is dropped and an
            // empty one is created in its place.
            db.execSQL("DROP TABLE IF EXISTS " + TWITTER_TABLE);
            onCreate(db);
        }
    }


    private SQLiteDatabase db;
    private Context context;

    public FavoritesDatabase(Context context){
        this.context = context;
        InternalHelper helper = new InternalHelper(this.context);
        // getWritableDatabase runs onCreate or onUpgrade when needed. The handle stays open and is
        // used by every method until close() is called.
        db = helper.getWritableDatabase();
    }


    /**
     * Insere o twitter no banco.
     *
     * @param twitter item contendo dados para salvar.
     */
    public void insertTwitter(Twitter twitter){
        ContentValues cv = new ContentValues();
        cv.put(TWITTER_ID_COL, twitter.getId());
        cv.put(TWITTER_MESSAGE_COL, twitter.getMessage());
        cv.put(TWITTER_PHOTO_COL, twitter.getPhoto());
        cv.put(TWITTER_DATE_COL, twitter.getFullDate());
        cv.put(TWITTER_NAME_COL, twitter.getName());
        // ArrayList.toString gives "[a, b]", and stripping the brackets stores "a, b". An empty
        // list gives "[]" and is stored as an empty string.
        cv.put(TWITTER_URLS_COL, twitter.getUrls().toString().replace("[", "").replace("]", ""));

        // Nothing is checked for duplicates, so saving an id that is already stored adds a second
        // row with the same id.
        db.insert(TWITTER_TABLE, null, cv);
    }




    /**
     * Faz uma busca da tabela toda e retorna um array ordenado pela data
     * @return ArrayList - Preenchido de twitters
     */
    public ArrayList<Twitter> selectAll(){
        ArrayList<Twitter> twitterList = new ArrayList<Twitter>();
        // No filter and no ORDER BY are given, so the rows come back in SQLite's order. The date
        // ordering is applied afterwards.
        Cursor cursor = db.query(TWITTER_TABLE, TWITTER_COLUMNS, null, null, null, null, null);
        if(cursor.moveToFirst()){
            do{
                Twitter twitter = new Twitter();
                twitter.setId(cursor.getString(cursor.getColumnIndex(TWITTER_ID_COL)));
                twitter.setMessage(cursor.getString(cursor.getColumnIndex(TWITTER_MESSAGE_COL)));
                twitter.setPhoto(cursor.getString(cursor.getColumnIndex(TWITTER_PHOTO_COL)));
                // The stored text was written by getFullDate in insertTwitter and is read back
                // with FULL_DATE_OUTPUT_FORMAT. Changing either format affects rows that are
                // already saved.
                twitter.setDate(cursor.getString(cursor.getColumnIndex(TWITTER_DATE_COL)),Twitter.FULL_DATE_OUTPUT_FORMAT);
                twitter.setName(cursor.getString(cursor.getColumnIndex(TWITTER_NAME_COL)));
                // Splitting "a, b" on ", " gives back "a" and "b" as they were saved. An empty
                // column yields one empty entry, and a URL containing ", " is split in two.
                String[] array = cursor.getString(cursor.getColumnIndex(TWITTER_URLS_COL)).split(", ");
                ArrayList<String> urls = new ArrayList<>(Arrays.asList(array));
                twitter.setUrls(urls);
                twitterList.add(twitter);
            }while (cursor.moveToNext());
        }
        // The cursor is closed before sorting, because the list is built entirely from copied
        // values and no longer needs it.
        cursor.close();
        ArraySort.ordenarTwittersPorData(twitterList);
        return twitterList;
    }

    /**
     * Retorna um twitter salvo do banco de dados.
     *
     * @param id String - Id do twitter para buscar
     * @return Twitter preenchido
     */
    public Twitter getFavoriteById(String id) {
        // The id is bound as a ? argument rather than joined into the SQL.
        String selection = TWITTER_ID_COL + " = ?";
        String[] selectionArgs = new String[]{id};
        Cursor cursor = db.query(TWITTER_TABLE,
                TWITTER_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);

        Twitter entity = null;
        // Only the first matching row is read, and the method returns null when no row has this
        // id. It fills id, message, photo, date and name; the urls column is selected but not
        // copied.
        if(cursor.moveToFirst()){
            entity = new Twitter();
            entity.setId(cursor.getString(cursor.getColumnIndex(TWITTER_ID_COL)));
            entity.setMessage(cursor.getString(cursor.getColumnIndex(TWITTER_MESSAGE_COL)));
            entity.setPhoto(cursor.getString(cursor.getColumnIndex(TWITTER_PHOTO_COL)));
            entity.setDate(cursor.getString(cursor.getColumnIndex(TWITTER_DATE_COL)), Twitter.FULL_DATE_OUTPUT_FORMAT);
            entity.setName(cursor.getString(cursor.getColumnIndex(TWITTER_NAME_COL)));
        }

        cursor.close();
        return entity;
    }

    /**
     * Deleta um twitter do banco de dados
     *
     * @param id Id do twitter no banco
     */
    public void deleteById(String id) {

        String[] whereArgs = new String[]{id};
        // Every row with this id is removed, including duplicates left by repeated inserts.
        db.delete(TWITTER_TABLE, TWITTER_ID_COL + " = ?", whereArgs);

    }

    /**
     * Deleta tudo
     */
    public void deleteAll() {

        // A null where clause deletes all rows but keeps the table.
        db.delete(TWITTER_TABLE, null, null);

    }


    /**
     * Fecha o banco de dados.
     */
    public void close(){
        // After this, the shared handle is closed, so the object can no longer be used for queries
        // or writes.
        db.close();
    }


}

/*
 * Keeps Programming records in a local SQLite table whose integer id column is the primary key.
 * The constructor opens a writable handle through the nested helper, and every method works on
 * that handle until close(). Inserts let SQLite assign the id. Updates, single reads and single
 * deletes find a row by that id, while getProgrammingByWeekAndHourActive matches weekday and hour
 * text on rows whose ativo column is 1. Each read turns the integer ativo column back into a
 * boolean by testing for a value above zero.
 */
package com.quamevan.baseapplication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevan.baseapplication.model.Programming;

import java.util.ArrayList;

public class ProgrammingDatabase {

    public static final String TAG = ProgrammingDatabase.class.getSimpleName();

    private final static String PROGRAMMING_TABLE   = "programming";
    private final static String PROGRAMMING_ID = "id";
    private final static String PROGRAMMING_WEEKDAY  = "weekday";
    private final static String PROGRAMMING_HOUR = "hour";
    private final static String PROGRAMMING_TITLE = "title";
    private final static String PROGRAMMING_SINOPSE = "sinopse";
    private final static String PROGRAMMING_ATIVO   = "ativo";
    private final static String PROGRAMMING_EMISSORA   = "emissora";

    private final static int DATABASE_VERSION = 1;
    private final static String DB_NAME = "programming.db";
    private final static String[] PROGRAMMING_COLUMNS = {
            PROGRAMMING_ID, PROGRAMMING_WEEKDAY, PROGRAMMING_HOUR, PROGRAMMING_TITLE, PROGRAMMING_SINOPSE, PROGRAMMING_ATIVO, PROGRAMMING_EMISSORA
    };


    private static class InternalHelper extends SQLiteOpenHelper {

        /**
         * The table name fills %1$s and the seven columns fill %2$s to %8$s in the order passed.
         * Because id is INTEGER PRIMARY KEY, SQLite fills it automatically when an insert leaves
         * it out. ativo is INTEGER so it can be compared with 1 and read back with getInt.
         */
        private final static String CREATE_PROGRAMMING_TABLE = "CREATE TABLE %1$s ( %2$s INTEGER PRIMARY KEY, %3$s TEXT, %4$s TEXT, %5$s TEXT, %6$s TEXT, %7$s INTEGER, %8$s TEXT)";

        public InternalHelper(Context context){
            super(context, DB_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(String.format(CREATE_PROGRAMMING_TABLE, PROGRAMMING_TABLE, PROGRAMMING_ID, PROGRAMMING_WEEKDAY, PROGRAMMING_HOUR, PROGRAMMING_TITLE,
                    PROGRAMMING_SINOPSE, PROGRAMMING_ATIVO, PROGRAMMING_EMISSORA));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops every stored row and rebuilds an empty table with the current
            // layout.
            db.execSQL("DROP TABLE IF EXISTS " + PROGRAMMING_TABLE);
            onCreate(db);
        }
    }


    private SQLiteDatabase db;
    private Context context;

    public ProgrammingDatabase(Context context){

        this.context = context;
        InternalHelper helper = new InternalHelper(this.context);
        // Opening the writable database here runs onCreate or onUpgrade when they are needed. The
        // same handle serves every later call.
        db = helper.getWritableDatabase();

    }


    /**
     * Insere a programacao no banco.
     *
     * @param programming item contendo dados para salvar.
     */
    public void insertProgramming(Programming programming){

        // o id e gerado pelo banco (INTEGER PRIMARY KEY)
        ContentValues cv = new ContentValues();
        cv.put(PROGRAMMING_WEEKDAY, programming.getWeekday());
        cv.put(PROGRAMMING_HOUR, programming.getHour());
        cv.put(PROGRAMMING_TITLE, programming.getTitle());
        cv.put(PROGRAMMING_SINOPSE, programming.getSinopse());
        // Rows are found by getProgrammingByWeekAndHourActive only if this value is stored as 1.
        cv.put(PROGRAMMING_ATIVO, programming.getAtivo());
        cv.put(PROGRAMMING_EMISSORA, programming.getEmissora());

        // The row id that SQLite assigns is returned by insert but not kept. The Programming
        // object's own id is never written, so a caller needs selectAll or a weekday and hour
        // lookup to learn it.
        db.insert(PROGRAMMING_TABLE, null, cv);

    }


    /**
     * Modifica uma programacao na tabela
     * @param programming estrutura com os valores para atualizacao;
     */
    public void updateProgramming(Programming programming) {
        // All six non-id columns are written, so every stored value is replaced by the object's
        // current one, including fields the caller did not mean to change.
        ContentValues cv = new ContentValues();
        cv.put(PROGRAMMING_WEEKDAY, programming.getWeekday());
        cv.put(PROGRAMMING_HOUR, programming.getHour());
        cv.put(PROGRAMMING_TITLE, programming.getTitle());
        cv.put(PROGRAMMING_SINOPSE, programming.getSinopse());
        cv.put(PROGRAMMING_ATIVO, programming.getAtivo());
        cv.put(PROGRAMMING_EMISSORA, programming.getEmissora());

        // Only the row whose id equals programming.getId() is changed. If no row has that id,
        // nothing is updated and no error is raised.
        db.update(PROGRAMMING_TABLE, cv,  PROGRAMMING_ID+" = \""+programming.getId()+"\"", null);
    }


    /**
     * Faz uma busca da tabela toda e retorna um array com todas as programacoes
     * @return ArrayList - Preenchido de programacoes
     */
    public ArrayList<Programming> selectAll(){
        ArrayList<Programming> programmingList = new ArrayList<Programming>();
        // No ORDER BY is given, so the list follows SQLite's row order rather than weekday or
        // hour.
        Cursor cursor = db.query(PROGRAMMING_TABLE, PROGRAMMING_COLUMNS, null, null, null, null, null);
        if(cursor.moveToFirst()){
            do{
                Programming programming = new Programming();
                programming.setId(cursor.getInt(cursor.getColumnIndex(PROGRAMMING_ID)));
                programming.setWeekday(cursor.getString(cursor.getColumnIndex(PROGRAMMING_WEEKDAY)));
                programming.setHour(cursor.getString(cursor.getColumnIndex(PROGRAMMING_HOUR)));
                programming.setTitle(cursor.getString(cursor.getColumnIndex(PROGRAMMING_TITLE)));
                programming.setSinopse(cursor.getString(cursor.getColumnIndex(PROGRAMMING_SINOPSE)));
                // Any stored value above zero becomes true, and 0 becomes false.
                programming.setAtivo((cursor.getInt(cursor.getColumnIndex(PROGRAMMING_ATIVO)) > 0));
                programming.setEmissora(cursor.getString(cursor.getColumnIndex(PROGRAMMING_EMISSORA)));
                programmingList.add(programming);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return programmingList;
    }




    /**
     * Retorna uma programacao do banco de dados a partir de uma especificada.
     *
     * @return Programming preenchido
     */
    public Programming getProgramming(Programming item) {



        // Only item.getId() is used, and the other fields of item are ignored. The method returns
        // null when no row has that id.
        String selection = PROGRAMMING_ID + " = ? ";
        String[] selectionArgs = new String[]{String.valueOf(item.getId())};
        Cursor cursor = db.query(PROGRAMMING_TABLE,
                PROGRAMMING_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);

        Programming entity = null;
        if(cursor.moveToFirst()){
            entity = new Programming();
            entity.setId(cursor.getInt(cursor.getColumnIndex(PROGRAMMING_ID)));
            entity.setWeekday(cursor.getString(cursor.getColumnIndex(PROGRAMMING_WEEKDAY)));
            entity.setHour(cursor.getString(cursor.getColumnIndex(PROGRAMMING_HOUR)));
            entity.setTitle(cursor.getString(cursor.getColumnIndex(PROGRAMMING_TITLE)));
            entity.setSinopse(cursor.getString(cursor.getColumnIndex(PROGRAMMING_SINOPSE)));
            entity.setAtivo((cursor.getInt(cursor.getColumnIndex(PROGRAMMING_ATIVO)) > 0));
            entity.setEmissora(cursor.getString(cursor.getColumnIndex(PROGRAMMING_EMISSORA)));
        }

        cursor.close();
        return entity;
    }


    /**
     * Returns the first row whose weekday and hour equal the arguments exactly and whose ativo is
     * 1, or null if there is none. The text must match as stored, so an hour saved as "20:00" is
     * not found with "20:00:00". When several active rows share a weekday and hour, the one
     * returned depends on SQLite's row order.
     */
    public Programming getProgrammingByWeekAndHourActive(String weekday, String hour) {
        String selection = PROGRAMMING_WEEKDAY + " = ? AND "+ PROGRAMMING_HOUR + " = ? AND " + PROGRAMMING_ATIVO + " = 1 ";
        String[] selectionArgs = new String[]{weekday, hour};
        Cursor cursor = db.query(PROGRAMMING_TABLE,
                PROGRAMMING_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);

        Programming entity = null;
        if(cursor.moveToFirst()){
            entity = new Programming();
            entity.setId(cursor.getInt(cursor.getColumnIndex(PROGRAMMING_ID)));
            entity.setWeekday(cursor.getString(cursor.getColumnIndex(PROGRAMMING_WEEKDAY)));
            entity.setHour(cursor.getString(cursor.getColumnIndex(PROGRAMMING_HOUR)));
            entity.setTitle(cursor.getString(cursor.getColumnIndex(PROGRAMMING_TITLE)));
            entity.setSinopse(cursor.getString(cursor.getColumnIndex(PROGRAMMING_SINOPSE)));
            entity.setAtivo((cursor.getInt(cursor.getColumnIndex(PROGRAMMING_ATIVO)) > 0));
            entity.setEmissora(cursor.getString(cursor.getColumnIndex(PROGRAMMING_EMISSORA)));
        }

        cursor.close();
        return entity;
    }

    /**
     * Deleta uma programação do banco de dados
     *
     * @param programming just with the Id to do the delete.
     */
    public void delete(Programming programming) {
        // Only the id of the given object is used to choose the row.
        String[] whereArgs = new String[]{String.valueOf(programming.getId())};
        db.delete(PROGRAMMING_TABLE, " "+PROGRAMMING_ID + " = ? ", whereArgs);
    }

    /**
     * Deleta todas programacoes do mesmo dia da semana.
     *
     * @param weekday dia da semana das programacoes a deletar
     */
    public void deleteByWeekday(String weekday) {

        String[] whereArgs = new String[]{weekday};
        // Every row for this weekday is removed, whether it is active or not.
        db.delete(PROGRAMMING_TABLE, " "+PROGRAMMING_WEEKDAY + " = ?", whereArgs);

    }



    /**
     * Deleta todas programacoes do banco.
     */
    public void deleteAll() {

        // A null where clause empties the table but keeps it.
        db.delete(PROGRAMMING_TABLE, null, null);

    }


    /**
     * Fecha o banco de dados.
     */
    public void close(){
        // Closes the shared handle; the object cannot be used for queries or writes afterwards.
        db.close();
    }


}

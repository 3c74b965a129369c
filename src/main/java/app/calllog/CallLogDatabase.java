/*
 * Owns a SQLiteOpenHelper for a local database of five tables and exposes its writable handle
 * through the public db field. open() fills db from the helper and must run before query or any
 * other use of db; close() closes the helper, which closes that handle. The helper builds the
 * schema when the database is first created. When the stored version is older than VERSION, it
 * drops all five tables and rebuilds them, losing their rows.
 */
package app.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallLogDatabase {
	/**
	 * Created once per instance in the constructor; open() gets its database from it, and it
	 * reuses its cached handle while that handle stays open.
	 */
	public final CallLogOpenHelper helper;
	/**
	 * Null until open() is first called; after close() it still refers to the closed database.
	 */
	public SQLiteDatabase db;
    public final Context context;
    
    public CallLogDatabase(final Context context) {
        this.context = context;
        helper = new CallLogOpenHelper(this.context);
    }
    
    /**
     * Runs raw SQL with no bound arguments on db, so open() must have been called first or db is
     * null.
     */
    public Cursor query(String query) {
    	return db.rawQuery(query, null);
    }
    
    /**
     * Returns this so calls can be chained, for example open().query(sql).
     */
    public CallLogDatabase open() {
        db = helper.getWritableDatabase();
        return this;
    }

    // Closes the open helper and with it the database
    public void close() {
        helper.close();
    }

    private class CallLogOpenHelper extends SQLiteOpenHelper {
        /**
         * Raising this value makes the next open() on an existing database run onUpgrade, which
         * wipes and recreates every table.
         */
        private static final int VERSION = 4;
        private static final String DATABASE_NAME = "calllogs.db";
        private static final String TABLE_CONTACT_LOG = "contacts_log";
        private static final String TABLE_PHONE_BOOK ="phone_book";
        private static final String TABLE_IM_MESSAGES ="im_messages";
        private static final String TABLE_SMS_HISTORY = "sms_history";
        private static final String TABLE_OPCODE = "opcode";


        private static final String KEY_ID = "_id";
        private static final String KEY_CONTACT_ID = "contact_id";
        private static final String KEY_FLAG = "flag";
        private static final String KEY_NUMBER_OF_TIMES = "noOfTimes";
        private static final String KEY_NAME = "contactName";
        private static final String KEY_TIMESTAMP = "time";
        private static final String KEY_F_NAME = "fname";
        private static final String KEY_PHONE_NO = "phno";
        private static final String KEY_FROM_NO = "from_no";
        private static final String KEY_TO_NO = "to_no";
        private static final String KEY_TYPE = "type";
        private static final String KEY_MESSAGE = "msg";
        private static final String KEY_STATUS = "status";
        private static final String KEY_LOGGED_HOST = "loggedHost";
        private static final String KEY_DELIVERY_STATUS = "delivery_status";
        private static final String KEY_OPCODE = "opcode";


        public CallLogOpenHelper(final Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        /**
         * Called by the helper only when the database has no schema yet, from inside
         * getWritableDatabase on the first open().
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	// The time column is declared long; by SQLite affinity rules that gives it NUMERIC
        	// affinity, so the millisecond values from System.currentTimeMillis are kept as
        	// integers.
        	db.execSQL("create table " + TABLE_CONTACT_LOG + " (" + KEY_ID
                    + " integer primary key autoincrement," + KEY_CONTACT_ID + " text, "
                    + KEY_FLAG + " integer, " + KEY_NUMBER_OF_TIMES + " integer, " + KEY_NAME
                    + " text, " + KEY_TIMESTAMP + " long, "+ KEY_LOGGED_HOST + " text);");

        	db.execSQL("create table " + TABLE_PHONE_BOOK + " (" + KEY_ID
                    + " integer primary key autoincrement," + KEY_F_NAME + " text, "
                    + KEY_PHONE_NO + " integer, " + KEY_STATUS + " text" +  ");");

           	db.execSQL("create table " + TABLE_IM_MESSAGES + " (" + KEY_ID
                    + " integer primary key autoincrement," + KEY_FROM_NO + " text, "  + KEY_TO_NO + " text, "
                    + KEY_TYPE + " text, " + KEY_MESSAGE + " text, " + KEY_STATUS + " text" +  ");");

           	db.execSQL("create table "+TABLE_SMS_HISTORY+"(" + KEY_ID
                    + " integer primary key autoincrement, " + KEY_FROM_NO + " text, " + KEY_TO_NO + " text, "
                    + KEY_MESSAGE + " text, " + KEY_DELIVERY_STATUS + ", " + KEY_TIMESTAMP + " long)");

			db.execSQL("create table "+TABLE_OPCODE+"(" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_OPCODE + " text, " + KEY_TIMESTAMP+ " long)");
        }
        
      
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The drops run before the creates so that each create statement finds no table of
			// that name; without them, create table would fail on the existing tables.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT_LOG);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE_BOOK);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_IM_MESSAGES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS_HISTORY);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPCODE);
			
			// Same statements as onCreate; a schema change has to be made in both places to keep
			// new and upgraded databases alike.
			db.execSQL("create table " + TABLE_CONTACT_LOG + " (" + KEY_ID
                    + " integer primary key autoincrement," + KEY_CONTACT_ID + " text, "
                    + KEY_FLAG + " integer, " + KEY_NUMBER_OF_TIMES + " integer, " + KEY_NAME
                    + " text, " + KEY_TIMESTAMP + " long, "+ KEY_LOGGED_HOST + " text);");

        	db.execSQL("create table " + TABLE_PHONE_BOOK + " (" + KEY_ID
                    + " integer primary key autoincrement," + KEY_F_NAME + " text, "
                    + KEY_PHONE_NO + " integer, " + KEY_STATUS + " text" +  ");");

           	db.execSQL("create table " + TABLE_IM_MESSAGES + " (" + KEY_ID
                    + " integer primary key autoincrement," + KEY_FROM_NO + " text, "  + KEY_TO_NO + " text, "
                    + KEY_TYPE + " text, " + KEY_MESSAGE + " text, " + KEY_STATUS + " text" +  ");");

           	db.execSQL("create table "+TABLE_SMS_HISTORY+"(" + KEY_ID
                    + " integer primary key autoincrement, " + KEY_FROM_NO + " text, " + KEY_TO_NO + " text, "
                    + KEY_MESSAGE + " text, " + KEY_DELIVERY_STATUS + ", " + KEY_TIMESTAMP + " long)");

			db.execSQL("create table "+TABLE_OPCODE+"(" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_OPCODE + " text, " + KEY_TIMESTAMP + " long)");
		}
    }
}

/*
 * Stores per-contact counts in contacts_log, keyed by contact_id and loggedHost, and reads them
 * back either as a single count or as cursors ordered newest first. It uses the open()/close()
 * pair and the db handle inherited from CallLogDatabase. A caller of the cursor methods must
 * finish with the cursor and close it before calling close() on this object.
 */
package app.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Data access for the contacts_log table. Each write method opens the database and closes it when
 * finished, as getNoOfTimes does. The cursor queries leave it open so the cursor they return
 * stays usable.
 */
public class CallLogDao extends CallLogDatabase {
	/**
	 * Holds the SQL text of the latest query call; every query method overwrites it, so all calls
	 * on one instance share it.
	 */
	public String query;
	
    public CallLogDao(Context ctx){
    	super(ctx);
    }
    
    public void insertLog(String contactId,String flag, String noOfTimes, String contactName, String loggedHost){
    	ContentValues initialValues = new ContentValues();
        initialValues.put("contact_id", contactId);
        initialValues.put("flag", flag);
        initialValues.put("noOfTimes", noOfTimes);
        initialValues.put("contactName", contactName);
        // Stamped with the current epoch milliseconds, which getLogsForHost and getLatestLog sort
        // on.
        initialValues.put("time", System.currentTimeMillis());
        initialValues.put("loggedHost",loggedHost);
        open();
        db.insert("contacts_log", null, initialValues);
        close();
    }
    
    public void updateLog(String contactId,String flag, String noOfTimes,String loggedHost){
    	ContentValues initialValues = new ContentValues();
        initialValues.put("noOfTimes", noOfTimes);
        initialValues.put("time", System.currentTimeMillis());

        open();
        // Matches on contact_id and loggedHost only, so every row for that pair gets the new count
        // and time, whatever its flag.
        db.update("contacts_log", initialValues, "contact_id=? and loggedHost=?", new String [] {contactId,loggedHost});
        close();
    }
    
    public int getNoOfTimes(String contactId,String flag,String loggedHost){
    	query = "select * from contacts_log where contact_id=? and flag=? and loggedHost=?";
    	// Stays -1 when no row matches, or when reading the column throws.
    	int noOfTimes = -1;
    	open();
    	Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(contactId), String.valueOf(flag), String.valueOf(loggedHost)});
    	if (cursor.moveToFirst()) {
    		do {
    			try {
					// Overwritten on each row, so with several matching rows the value from the
					// last row the cursor visits is returned.
					noOfTimes = cursor.getInt(cursor.getColumnIndex("noOfTimes"));
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}while (cursor.moveToNext());
    	}
    	cursor.close();
    	close();
    	return noOfTimes;
    }
    
    public Cursor getLogsForHost(String host){
		query = "select * from contacts_log where loggedHost=? ORDER BY time DESC";

    	open();
		return db.rawQuery(query, new String[] {String.valueOf(host)});
    }
    
    public Cursor getLatestLog(String host){
		// LIMIT 1 after ORDER BY time DESC yields at most the single newest row; the cursor is
		// empty when the host has no rows.
		query = "select * from contacts_log where loggedHost=? ORDER BY time DESC LIMIT 1";
    	open();
    	return db.rawQuery(query, new String[] {String.valueOf(host)});
    }
    
}

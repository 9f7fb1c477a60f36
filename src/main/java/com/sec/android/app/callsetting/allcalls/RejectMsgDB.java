/*
 * SQLite helper for rejectmessage.db (schema version 2) holding the reject_msg table of message
 * text and an edit_checked flag. On first creation it seeds five default messages whose
 * edit_checked holds their string resource id as text, which RejectCallWithMsg later reads to
 * reload the localized text. The constructor resolves those five strings and ids before onCreate
 * can need them.
 */
package com.sec.android.app.callsetting.allcalls;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sec.android.app.callsetting.R;

public class RejectMsgDB extends SQLiteOpenHelper {

	String List1 = null;
	String List2 = null;
	String List3 = null;
	String List4 = null;
	String List5 = null;
	int Resource1 = 0;
	int Resource2 = 0;
	int Resource3 = 0;
	int Resource4 = 0;
	int Resource5 = 0;

	public RejectMsgDB(Context ctx) {
		super(ctx, "rejectmessage.db", null, 2);
		Resource1 = R.string.callsettings_rejectmessage_list1;
		Resource2 = R.string.callsettings_rejectmessage_list2;
		Resource3 = R.string.callsettings_rejectmessage_list3;
		Resource4 = R.string.callsettings_rejectmessage_list4;
		Resource5 = R.string.callsettings_rejectmessage_list5;
		
		List1 = ctx.getString(R.string.callsettings_rejectmessage_list1);
		List2 = ctx.getString(R.string.callsettings_rejectmessage_list2);
		List3 = ctx.getString(R.string.callsettings_rejectmessage_list3);
		List4 = ctx.getString(R.string.callsettings_rejectmessage_list4);
		List5 = ctx.getString(R.string.callsettings_rejectmessage_list5);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// edit_checked is a TEXT column, but it holds either "1" or a resource id, and the
		// activity reads it with getInt.
		db.execSQL("CREATE TABLE reject_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, reject_message TEXT NOT NULL,edit_checked TEXT NOT NULL);");

		db.execSQL("INSERT INTO reject_msg ('REJECT_MESSAGE', 'EDIT_CHECKED' ) values (? , ?);", new Object[] { List1, String.valueOf(Resource1) });
		db.execSQL("INSERT INTO reject_msg ('REJECT_MESSAGE', 'EDIT_CHECKED' ) values (? , ?);", new Object[] { List2, String.valueOf(Resource2) });
		db.execSQL("INSERT INTO reject_msg ('REJECT_MESSAGE', 'EDIT_CHECKED' ) values (? , ?);", new Object[] { List3, String.valueOf(Resource3) });
		db.execSQL("INSERT INTO reject_msg ('REJECT_MESSAGE', 'EDIT_CHECKED' ) values (? , ?);", new Object[] { List4, String.valueOf(Resource4) });
		db.execSQL("INSERT INTO reject_msg ('REJECT_MESSAGE', 'EDIT_CHECKED' ) values (? , ?);", new Object[] { List5, String.valueOf(Resource5) });	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("ResectMsgDB","onUpgrade");
		// From version 1 the table is rebuilt through a temporary copy so that ids and texts
		// survive, with every old row marked '1' (user-written); an SQLException is only logged.
		if (oldVersion == 1)
		{
			try {
			        db.execSQL("CREATE TEMPORARY TABLE reject_messageBackup (_ID,REJECT_MESSAGE);");
				db.execSQL("INSERT INTO reject_messageBackup SELECT _ID,REJECT_MESSAGE FROM reject_msg;");
				db.execSQL("DROP TABLE reject_msg;");
			                db.execSQL("CREATE TABLE reject_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, reject_message TEXT NOT NULL,edit_checked TEXT NOT NULL);");
				db.execSQL("INSERT INTO reject_msg SELECT _ID,REJECT_MESSAGE,'1' FROM reject_messageBackup;");
				db.execSQL("DROP TABLE reject_messageBackup;");
			   } catch (SQLException e) {
					Log.w("ResectMsgDB", "Exception due to add new colummn failure "+e);
			   }
		} else {
		// From any other old version the table is dropped and re-seeded with the five defaults, so
		// any saved messages are lost.
		db.execSQL("DROP TABLE IF EXISTS reject_msg");
                onCreate(db);
		}
	}	
}

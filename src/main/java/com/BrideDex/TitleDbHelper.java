/*
 * Creates a SQLite database with one table of text rows, each a required ID and an optional value,
 * and rebuilds it on any version change.
 */
package com.BrideDex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "titles" database, a table of ID/value text pairs
 */
final class TitleDbHelper extends SQLiteOpenHelper {

	public TitleDbHelper(Context context) {
		super(context, "titles", null, 1);
	}
	
    @Override
	public final void onCreate(SQLiteDatabase database)
    {
		database.execSQL("create table titles"+                          
				"(ID text not null,"+
				"V text);");
    }

    @Override
	public final void onUpgrade(final SQLiteDatabase database ,
			final int arg1 ,
			final int arg2 )
    {
        // An upgrade drops the table, with all its rows, before recreating it empty.
        database.execSQL ( "DROP TABLE IF EXISTS titles" );
        
        onCreate ( database );
    }
}

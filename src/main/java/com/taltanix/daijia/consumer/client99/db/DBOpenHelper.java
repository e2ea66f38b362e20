/*
 * Owns the app's SQLite file daijia.db at schema version 1. getDatabase hands out a writable
 * database from one shared helper. When the database is first created, the droidparts base class
 * calls onCreateTables, which builds tables for the Member, CurrentOrder and AppTelsInfo classes.
 */
package com.taltanix.daijia.consumer.client99.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.consumer.client99.data.AppTelsInfo;
import com.taltanix.daijia.consumer.client99.data.CurrentOrder;
import com.taltanix.daijia.consumer.client99.data.Member;

import org.droidparts.persist.sql.AbstractDBOpenHelper;

/**
 * 应用的SQLite数据库：会员、当前订单、服务电话
 */
public class DBOpenHelper extends AbstractDBOpenHelper {
    private static DBOpenHelper instance;

    private DBOpenHelper(Context context) {
        super(context, "daijia.db", 1);
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // The helper holds the application context rather than the caller's, so passing an
        // activity does not keep that activity alive; a helper is only rebuilt if the application
        // context differs.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.getContext() != appContext) {
            instance = new DBOpenHelper(appContext);
        }
        return instance.getWritableDatabase();
    }

    @Override
    protected void onCreateTables(SQLiteDatabase db) {
        createTables(db, Member.class, CurrentOrder.class, AppTelsInfo.class);
    }

    /**
     * Nothing runs on upgrade, so raising the version number in the constructor would leave the
     * existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

package com.taltanix.daijia.consumer.client99.db;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.taltanix.daijia.consumer.client99.data.CurrentOrder;

import java.util.List;

import org.droidparts.persist.sql.EntityManager;

public class CurrentOrderEntityManager extends EntityManager<CurrentOrder> {

    public CurrentOrderEntityManager(Context context) {
        super(CurrentOrder.class, context, DBOpenHelper.getDatabase(context));
    }

    public List<CurrentOrder> findAll() {
        return readAll(select());
    }

    /** CurrentOrder's constants are columns too, but a JVM host can't set static finals: read past them. */
    @Override
    public CurrentOrder readRow(Cursor cursor) {
        return super.readRow(new CursorWrapper(cursor) {
            @Override
            public int getColumnIndex(String name) {
                return name.equals("serialVersionUID") || name.startsWith("ORDER_STATUS_") ? -1 : super.getColumnIndex(name);
            }
        });
    }
}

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

    /** CurrentOrder的常量也标为列，但JVM不能给static final字段赋值：读取时跳过这些列 */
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

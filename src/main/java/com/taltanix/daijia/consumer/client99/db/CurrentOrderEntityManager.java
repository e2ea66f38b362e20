/*
 * Gives DroidParts access to CurrentOrder rows in the database from DBOpenHelper, with findAll
 * returning every row unfiltered.
 */
package com.taltanix.daijia.consumer.client99.db;

import android.content.Context;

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
}

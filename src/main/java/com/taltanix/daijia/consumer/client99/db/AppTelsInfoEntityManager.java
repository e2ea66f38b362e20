/*
 * Reads AppTelsInfo rows through DroidParts from the database given by DBOpenHelper, either one by
 * companyID or all at once.
 */
package com.taltanix.daijia.consumer.client99.db;

import android.content.Context;

import com.taltanix.daijia.consumer.client99.data.AppTelsInfo;

import java.util.List;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class AppTelsInfoEntityManager extends EntityManager<AppTelsInfo> {

    public AppTelsInfoEntityManager(Context context) {
        super(AppTelsInfo.class, context, DBOpenHelper.getDatabase(context));
    }

    public AppTelsInfo findOne(Long companyID) {
        // Only the first row matching companyID is read.
        return readFirst(select().where("companyID", Is.EQUAL, companyID));
    }

    public List<AppTelsInfo> findAll() {
        return readAll(select());
    }
}

/*
 * Looks up a stored Member by memberID through DroidParts, on the database from DBOpenHelper.
 */
package com.taltanix.daijia.consumer.client99.db;

import android.content.Context;

import com.taltanix.daijia.consumer.client99.data.Member;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class MemberEntityManager extends EntityManager<Member> {

    public MemberEntityManager(Context context) {
        super(Member.class, context, DBOpenHelper.getDatabase(context));
    }

    public Member findOne(Long memberID) {
        // Only the first match is read; callers here treat a null result as no stored member.
        return readFirst(select().where("memberID", Is.EQUAL, memberID));
    }
}

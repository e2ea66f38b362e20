package com.taltanix.daijia.consumer.client99.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.taltanix.daijia.consumer.client99.data.Member;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberEntityManangerTest {

    private static Member member(String name) throws Exception {
        JSONObject json = new JSONObject()
                .put("memberId", 7).put("memberName", name).put("memberGender", "先生")
                .put("memberType", "VIP用户").put("memberBalance", "12.50")
                .put("memberCompanyId", JSONObject.NULL).put("memberCanSign", true);
        return Member.fromJson(json, RuntimeEnvironment.getApplication());
    }

    /** The save PersonalCenterFragment runs on each memberInfo answer. */
    private static void save(MemberEntityMananger manager, Member member) {
        Member dbM = manager.findOne(member.memberID);
        if (dbM == null) {
            manager.create(member);
        } else {
            member.id = dbM.id;
            manager.update(member);
        }
    }

    @Test
    public void memberIsSavedThenUpdatedInPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MemberEntityMananger manager = new MemberEntityMananger(context);
        assertNull(manager.findOne(7L));

        save(manager, member("张三"));
        Member found = manager.findOne(7L);
        assertEquals("张三", found.memberName);
        assertEquals("VIP用户", found.memberType);
        assertEquals(Boolean.TRUE, found.memberCanSign);
        assertNull(found.memberCompanyId);

        save(manager, member("李四"));
        assertEquals("李四", manager.findOne(7L).memberName);
        assertEquals(1, manager.select().count());
    }

    @Test
    public void memberWithoutIdIsRefused() throws Exception {
        assertNull(Member.fromJson(new JSONObject().put("memberName", "张三"),
                RuntimeEnvironment.getApplication()));
        assertNotNull(member("张三"));
    }
}

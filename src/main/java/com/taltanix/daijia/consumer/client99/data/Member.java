/*
 * A DroidParts entity mapped both to a database table and to JSON, with a static factory that
 * builds one from a JSONObject. Every field is a nullable column and, except the id, an optional
 * JSON key, so partial payloads can still deserialize. fromJson is the only behavior, and it logs
 * and swallows any deserialization failure.
 */
package com.taltanix.daijia.consumer.client99.data;

import android.content.Context;

import org.droidparts.annotation.json.Key;
import org.droidparts.annotation.sql.Column;
import org.droidparts.annotation.sql.Table;
import org.droidparts.model.Entity;
import org.droidparts.persist.json.JSONSerializer;
import org.droidparts.util.L;
import org.json.JSONObject;

@Table
public class Member extends Entity {
    private static final long serialVersionUID = 3818305106280579582L;

    /**
     * The JSON key is memberId while the field is memberID; this key is not marked optional, so a
     * payload without it fails to deserialize.
     */
    @Key(name = "memberId")
    @Column(nullable = true)
    public Long memberID;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberName;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberAccount;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberGender;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberType;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberCarId;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberHead;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberEcn;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberEcp;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberCoupon;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberBalance;

    @Key(optional = true)
    @Column(nullable = true)
    public String memberUsual;

    @Key(optional = true)
    @Column(nullable = true)
    public Long memberCompanyId;

    @Key(optional = true)
    @Column(nullable = true)
    public Boolean memberCanSign;

    /**
     * Builds a new JSONSerializer with the given context on each call; returns null when
     * deserialization throws, so callers must check for null.
     */
    public static Member fromJson(JSONObject json, Context context) {
        JSONSerializer<Member> serializer = new JSONSerializer<>(Member.class, context);
        Member member = null;
        try {
            member = serializer.deserialize(json);
        } catch (Exception e) {
            L.e(e);
        }
        return member;
    }
}

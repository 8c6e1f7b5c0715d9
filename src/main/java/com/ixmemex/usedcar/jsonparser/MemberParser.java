/*
 * Reads the member's accountId, sessionId, avatar and nickName from the "result" object of a
 * response.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.Member;

import java.util.List;

import org.json.JSONObject;

public class MemberParser extends MessageParser {

    /**
     * One Member per parser instance: each getMember call writes into this same object and returns
     * it, so earlier results change too.
     */
    private Member member = new Member();
    private List<Member> memberList;

    public MemberParser() {
    }

    public Member getMember(String strJson) {
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
            // getInt needs a number or numeric string; if it throws, the remaining fields keep
            // their earlier values.
            member.setAccountId(jsonObjectResult.getInt("accountId"));
            member.setSessionId(jsonObjectResult.getString("sessionId"));
            member.setAvatar(jsonObjectResult.getString("avatar"));
            member.setNickName(jsonObjectResult.getString("nickName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return member;
    }
}

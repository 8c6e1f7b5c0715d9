/*
 * Plain data holder for the signed-in member: account id, session id, avatar and nickname, each
 * with a getter and a setter. accountId is an int, so an entity whose account id was never set
 * reads 0.
 */
package com.ixmemex.usedcar.domain;

/**
 * 会员信息
 */
public class Member {

	private int accountId;
	private String sessionId;
	private String avatar;
	private String nickName;

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}

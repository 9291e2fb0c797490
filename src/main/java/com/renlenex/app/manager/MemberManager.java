/*
 * Singleton facade over one login provider that forwards login, logout, invite, status, member
 * data and activity results to it; the switch builds a FacebookMember for each type value. It
 * registers itself as the provider's status listener and relays login and logout events to its own
 * listener list. getAuthorization builds the bearer token that the favorites upload sends. init
 * must run before getInstance, which otherwise returns null.
 */
package com.renlenex.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renlenex.app.interfaces.BaseMemberFunction;
import com.renlenex.app.member.BaseMember;
import com.renlenex.app.member.BaseMember.MemberType;
import com.renlenex.app.member.BaseMember.OnMemberStatusChangeListener;
import com.renlenex.app.member.FacebookMember;
import com.renlenex.app.pojo.MemberData;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.util.LinkedList;

public class MemberManager implements BaseMemberFunction, OnMemberStatusChangeListener {

	private static MemberManager instance = null;
	private BaseMember baseMember;
	/**
	 * Listeners to receive relayed login and logout events; null entries are skipped during
	 * dispatch.
	 */
	private LinkedList<OnMemberStatusChangeListener> mOnMemberStatusChangeListener;

	private MemberManager(Context context, MemberType memberType) {
		switch (memberType) {
		case facebook:
		default:
			baseMember = new FacebookMember();
			break;
		}
		baseMember.init(context);
		baseMember.setOnMemberStatusChangeListener(this);
		mOnMemberStatusChangeListener = new LinkedList<>();
	}

	/**
	 * Creates the instance only once; later calls with another type or context are ignored.
	 */
	synchronized public static void init(Context context, MemberType memberType) {
		if (instance == null) {
			instance = new MemberManager(context, memberType);
		}
	}

	synchronized public static MemberManager getInstance() {
		return instance;
	}

	@Override
	public void login() {
		baseMember.login();
	}

	@Override
	public void logout() {
		baseMember.logout();
	}

	@Override
	public void invite() {
		baseMember.invite();
	}

	@Override
	public boolean isLogin() {
		return baseMember.isLogin();
	}

	@Override
	public MemberData getMemberData() {
		return baseMember.getMemberData();
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		baseMember.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void addOnMemberStatusChangeListener(OnMemberStatusChangeListener onMemberStatusChangeListener) {
		mOnMemberStatusChangeListener.add(onMemberStatusChangeListener);
	}

	public void removeOnMemberStatusChangeListener(OnMemberStatusChangeListener onMemberStatusChangeListener) {
		mOnMemberStatusChangeListener.remove(onMemberStatusChangeListener);
	}

	@Override
	public void onMemberLogin(MemberData memberData) {
		for (OnMemberStatusChangeListener onMemberStatusChangeListener : mOnMemberStatusChangeListener) {
			if (null != onMemberStatusChangeListener)
				onMemberStatusChangeListener.onMemberLogin(memberData);
		}

	}

	@Override
	public void onMemberLogout(MemberData memberData) {
		for (OnMemberStatusChangeListener onMemberStatusChangeListener : mOnMemberStatusChangeListener) {
			if (null != onMemberStatusChangeListener)
				onMemberStatusChangeListener.onMemberLogout(memberData);
		}
	}

	/**
	 * Signs an HS256 JWT whose claims are the member's hash and id, and returns it as "Bearer
	 * <token>". Any failure, such as missing member data, returns null, which upLoadData treats as
	 * not signed in.
	 */
	public String getAuthorization() {
		String authorization = null;
		try {		
			byte[] sharedSecret = "YOUR_JWT_SECRET".getBytes();
			// the HMAC key is the secret padded with zeros to 32 bytes
			byte[] keyBytes = new byte[32];
			// Indexes past the secret's length throw, and the catch writes zero instead, so a
			// longer secret is cut to its first 32 bytes.
			for (int i = 0, j = keyBytes.length; i < j; i++) {
				try {
					keyBytes[i] = sharedSecret[i];
				} catch (Exception e) {
					keyBytes[i] = 0;
				}
			}
			MACSigner signer = new MACSigner(keyBytes);
			JWTClaimsSet claimsSet = new JWTClaimsSet();
			claimsSet.setClaim("hash", getMemberData().getChocoHash());
			claimsSet.setClaim("memberId", getMemberData().getId());
			JOSEObjectType type = new JOSEObjectType("JWT");
			// The header sets only the algorithm and the type JWT; every other optional header
			// field is null.
			JWSHeader header = new JWSHeader(JWSAlgorithm.HS256, type, null, null, null, null, null, null, null, null,
					null, null, null);
			header.getType();
			SignedJWT signedJWT = new SignedJWT(header, claimsSet);
			signedJWT.sign(signer);
			authorization = "Bearer " + signedJWT.serialize();
		} catch (Exception e) {

		}
		return authorization;
	}
}

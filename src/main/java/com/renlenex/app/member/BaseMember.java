/*
 * Abstract base for a signed-in member: it keeps the context and the member's data, and tells one
 * status listener when the member logs in or out. init must run first, since subclasses read
 * context. Subclasses report session changes through onMemberLogin and onMemberLogout.
 */
package com.renlenex.app.member;

import android.content.Context;

import com.renlenex.app.interfaces.BaseMemberFunction;
import com.renlenex.app.pojo.MemberData;

public abstract class BaseMember implements BaseMemberFunction {

    public enum MemberType {
        facebook
    }

    public interface OnMemberStatusChangeListener {
        public void onMemberLogin(MemberData memberData);
        public void onMemberLogout(MemberData memberData);
    }

    protected Context context;
    protected MemberData mMemberData;
    private OnMemberStatusChangeListener mOnMemberStatusChangeListener;

    @Override
    public MemberData getMemberData() {
        return mMemberData;
    }

    public void init(Context context){
        this.context = context;
    }

    public void setMemberData(MemberData mMemberData) {
        this.mMemberData = mMemberData;
    }

    public void setOnMemberStatusChangeListener(
            OnMemberStatusChangeListener mOnMemberStatusChangeListener) {
        this.mOnMemberStatusChangeListener = mOnMemberStatusChangeListener;
    }

    protected void onMemberLogin(MemberData memberData) {
        // Stored before notifying, so getMemberData already returns the new data inside the
        // listener callback.
        setMemberData(memberData);
        if (mOnMemberStatusChangeListener != null) {
            mOnMemberStatusChangeListener.onMemberLogin(mMemberData);
        }
    }

    protected void onMemberLogout() {
        if (mOnMemberStatusChangeListener != null) {
            // The listener receives the data before it is cleared, so it can still see who logged
            // out.
            mOnMemberStatusChangeListener.onMemberLogout(mMemberData);
        }
        mMemberData = null;
    }

    public abstract void uploadUserData();
}

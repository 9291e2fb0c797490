/*
 * Lists user profiles with a follow button that toggles following for each one. A second, older
 * array of profiles can be supplied; on every bind its follow state overrides the current
 * profile's, and a click updates both, so the shown state survives a fresh profile array. A follow
 * click flips the state locally at once, redraws the button and sends a POST or DELETE for that
 * member on a background thread, or starts login when no member is logged in.
 */
package com.renlenex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.member.FacebookMember;
import com.renlenex.app.pojo.UserProfile;
import com.renlenex.app.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追蹤使用者
 */
public class UserFollowAdapter extends ItemClickBaseAdapter<UserFollowAdapter.ViewHolder> implements View.OnClickListener {

	/**
	 * Current rows; null gives an empty list.
	 */
	private UserProfile[] userProfiles;
	/**
	 * Profiles whose follow state, matched by member id, wins over the current array's during
	 * binding.
	 */
	private UserProfile[] oldUserProfiles;

	public void setUserProfile(UserProfile[] userProfiles) {
		this.userProfiles = userProfiles;

		notifyDataSetChanged();
	}

	public void setOldUserProfiles(UserProfile[] userProfiles) {
		oldUserProfiles = userProfiles;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_follow_item, null);
		return new ViewHolder(view);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		UserProfile userProfile = userProfiles[position];

		// Runs before the button is drawn so onTrackingChange shows the state taken from the old
		// array.
		checkProfileIsInOld(userProfile);

		View itemView = holder.itemView.findViewById(R.id.item_root);
		ImageView image = (ImageView) holder.itemView.findViewById(R.id.user_image);
		TextView name = (TextView) holder.itemView.findViewById(R.id.user_name);
		Button followButton = (Button) holder.itemView.findViewById(R.id.user_tracking);

		String imageUrl = FacebookMember.getUserImageUrl(userProfile.getMemberId());
		ImageLoader.getInstance().displayImage(imageUrl, image);
		name.setText(userProfile.getName());
		followButton.setTag(userProfile);
		itemView.setTag(userProfile);
		onTrackingChange(userProfile, followButton);

		followButton.setOnClickListener(this);
		itemView.setOnClickListener(this);

		// 如果是自己不要顯示
		try {
			// Your own profile gets no follow button; any exception here, such as no member data,
			// leaves the button's visibility unchanged.
			if (MemberManager.getInstance().getMemberData().getId().equals(userProfile.getMemberId()))
				followButton.setVisibility(View.GONE);
			else
				followButton.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.item_root:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onClick(view, view.getTag());
			}
			break;
		case R.id.user_tracking:
			if (MemberManager.getInstance().isLogin()) {
				UserProfile tag = (UserProfile) view.getTag();
				// The HTTP method is picked from the state before the flip: followed means DELETE
				// to unfollow, otherwise POST to follow.
				final String method = (tag.isFollowed()) ? "DELETE" : "POST";

				// 改變狀態
				tag.setFollowed(!tag.isFollowed());
				// The button redraws right away, before the request is sent.
				onTrackingChange(tag, (Button) view);
				// The old profile takes the new state too, so a later bind does not restore the old one.
				if (oldUserProfiles != null)
					for (UserProfile oldProfile : oldUserProfiles)
						if (oldProfile.getMemberId().equals(tag.getMemberId())) oldProfile.setFollowed(tag.isFollowed());

				// 送出追蹤狀態
				final String memberId = tag.getMemberId();

				// Member id and method are captured as finals because the runnable runs later on a
				// background thread; the authorization is read there, at send time.
				ThreadManager.getInstance().postToBackgroungThread(new Runnable() {

					@Override
					public void run() {
						String authorization = MemberManager.getInstance().getAuthorization();
						JSONObject object = new JSONObject();
						try {
							object.put("memberId", memberId);
						}
						catch (JSONException e) {}

						HttpHelper.startJSONConnection("https://app.example/api/v2/userFollow", object, authorization, method);
					}
				});
			}
			else {// 先申請會員登入
				// When not logged in, no state changes and no request is sent; login is started
				// instead.
				MemberManager.getInstance().login();
			}

			break;
		}

	}

	private void checkProfileIsInOld(UserProfile userProfile) {
		// Stops at the first matching member id; with no old array the profile keeps its own
		// state.
		if (oldUserProfiles != null) {
			for (UserProfile oldProfile : oldUserProfiles) {
				if (oldProfile.getMemberId().equals(userProfile.getMemberId())) {
					userProfile.setFollowed(oldProfile.isFollowed());
					break;
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void onTrackingChange(UserProfile tag, Button button) {
		// 顯示追蹤狀態
		if (tag.isFollowed()) {
			// Followed shows the untrack label in blue on the tracking background; unfollowed
			// shows the track label in white.
			button.setBackgroundResource(R.drawable.tracking_button_bg);
			button.setText(R.string.untracking);
			button.setTextColor(button.getResources().getColor(R.color.blue));
		}
		else {
			button.setBackgroundResource(R.drawable.track_button_bg);
			button.setText(R.string.tracking);
			button.setTextColor(button.getResources().getColor(R.color.white));
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		// A null userProfiles throws inside the try, so the count stays 0.
		int itemCount = 0;

		try {
			itemCount += userProfiles.length;
		}
		catch (Exception e) {}

		return itemCount;

	}

	public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {
		public ViewHolder(android.view.View itemView) {
			super(itemView);
		};
	}

	public UserProfile[] getUserProfiles() {
		return userProfiles;
	}
}

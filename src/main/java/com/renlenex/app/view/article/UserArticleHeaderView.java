/*
 * Fills a header for a member-made favorite list and handles its like toggle and owner taps.
 * setFavorite copies counts, names and the owner photo into the bound views, then starts getLikes.
 * A like tap updates the view at once and postLike sends it, while getLikes reads the server list
 * in the background. Both calls need the favorite set first.
 */
package com.renlenex.app.view.article;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.fragment.FavoriteFragment;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.member.FacebookMember;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.evderen.animation.AnimationManager;

public class UserArticleHeaderView extends BaseArticleHeaderView implements View.OnClickListener {
	private TextView viewArticleHeaderSongCount;
	private TextView viewArticleHeaderFavoriteCount;
	TextView viewArticleHeaderLikeCount;
	private TextView viewArticleHeaderSinger;
	private ImageView viewArticleHeaderSingerImage;
	View viewArticleHeaderLike;


	public UserArticleHeaderView(Context context) {
		super(context, R.layout.fragment_article_favorite_header);
	}

	@Override
	public void findViewById() {
		super.findViewById();
		viewArticleHeaderSongCount = (TextView) findViewById(R.id.viewArticleHeaderSongCount);
		viewArticleHeaderFavoriteCount = (TextView) findViewById(R.id.viewArticleHeaderFavoriteCount);
		viewArticleHeaderLikeCount = (TextView) findViewById(R.id.viewArticleHeaderLikeCount);
		viewArticleHeaderSinger = (TextView) findViewById(R.id.viewArticleHeaderSinger);
		viewArticleHeaderSingerImage = (ImageView) findViewById(R.id.viewArticleHeaderSingerImage);
		viewArticleHeaderLike = findViewById(R.id.viewArticleHeaderLike);
	}

	@Override
	protected void setArticleBanner() {
		// Tints the banner only when the base class found one in this layout.
		if (viewArticleHeaderBanner != null)
			viewArticleHeaderBanner.setBackgroundColor(getResources().getColor(R.color.lightPink));
	}

	Favorite favorite;

	public void setFavorite(Favorite favorite) {
		this.favorite = favorite;
		int songCount = 0;
		// A failure reading the songs, such as a null list, leaves the count at 0.
		try {
			songCount = favorite.getSongs().size();
		} catch (Exception e) {
		}
		viewArticleHeaderSongCount.setText(String.valueOf(songCount));
		viewArticleHeaderFavoriteCount.setText(String.valueOf(favorite.getCollectCounter()));
		viewArticleHeaderLikeCount.setText(String.valueOf(favorite.getLikeCounter()));
		viewArticleHeaderSinger.setText(favorite.getSinger());
		viewArticleTitle.setText(favorite.getName());
		// Both the name and the photo route to this class's onClick, which opens the owner's
		// favorites.
		viewArticleHeaderSinger.setOnClickListener(this);
		viewArticleHeaderSingerImage.setOnClickListener(this);
		String imgUrl = FacebookMember.getUserImageUrl(favorite.getOwner());
		ImageLoader.getInstance().displayImage(imgUrl, viewArticleHeaderSingerImage);

		viewArticleHeaderLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle is optimistic. From a shown count of 5 and unselected, a tap selects,
				// shows 6 and sends POST; tapping again shows 5 and sends DELETE. The count is
				// parsed from the label, so the label must hold a plain integer.
				boolean selected = !viewArticleHeaderLike.isSelected();
				int likeCount = Integer.valueOf(viewArticleHeaderLikeCount.getText()
						.toString());
				likeCount = selected ? ++likeCount : --likeCount;

				postLike(selected);
				viewArticleHeaderLikeCount.setText(String.valueOf(likeCount));
				viewArticleHeaderLike.setSelected(selected);
			}
		});
		getLikes();
	}

	/**
	 * Reads who liked this favorite. Only when the current member is among them does it show the
	 * server total and select the button; otherwise setFavorite's count stays. Without member data
	 * the id is null and nothing matches, and any error is swallowed.
	 */
	private void getLikes() {
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {

			@Override
			public void run() {
				try {
					String auth = MemberManager.getInstance().getAuthorization();
					String url = "https://music-service.example/api/v2/userAlbum/"
							+ favorite.getFavoriteId() + "/like";
					String result = HttpHelper.startJSONConnection(url, null, auth, "GET");
					JSONObject jsonObject = new JSONObject(result);
					JSONArray likesData = jsonObject.getJSONArray("data");
					final int likeCount = likesData.length();
					String myId = null;
					try {
						myId = MemberManager.getInstance().getMemberData().getId();
					} catch (NullPointerException e1) {
					}
					// Mark as liked only when the current member is among the likers
					for (int i = 0; i < likeCount; i++) {
						JSONObject data = likesData.getJSONObject(i);
						String memberId = data.getString("memberId");
						if (memberId.equals(myId)) {
							// Views may only be touched on the UI thread, so the update is posted
							// there.
							ThreadManager.getInstance().postToUIThread(new Runnable() {

								@Override
								public void run() {
									viewArticleHeaderLikeCount.setText(String
											.valueOf(likeCount));
									viewArticleHeaderLike.setSelected(true);
								}
							});
							break;
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Sends POST to like or DELETE to unlike. The response is ignored, so the view keeps its new
	 * state whatever the server says.
	 */
	final void postLike(final boolean isLike) {
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {

			@Override
			public void run() {
				String auth = MemberManager.getInstance().getAuthorization();
				String url = "https://music-service.example/api/v2/userAlbum/"
						+ favorite.getFavoriteId() + "/like";
				String method = isLike ? "POST" : "DELETE";
				HttpHelper.startJSONConnection(url, null, auth, method);
			}
		});
	}

	/**
	 * The image, banner, title and singer asked for by the base class all come from the album of
	 * its article, not from the favorite.
	 */
	@Override
	protected String getImage() {
		return article.getAlbum().getImage();
	}

	@Override
	protected String getBanner() {
		return article.getAlbum().getSubImage();
	}

	@Override
	protected String getTtitle() {
		return article.getAlbum().getName();
	}

	@Override
	protected String getSinger() {
		return article.getAlbum().getSinger();
	}

	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity) v.getContext();
		Bundle bundle = new Bundle();

		int[] location = AnimationManager.getInstance(mainActivity).getLocation(v);
		// Centers the point on the view: at (100, 200) with size 80 by 40 it becomes (140, 220).
		location[0] += v.getWidth() / 2;
		location[1] += v.getHeight() / 2;
		bundle.putIntArray("location", location);

		FavoriteFragment fragment = new FavoriteFragment();
		String myId = null;
		try {
			myId = MemberManager.getInstance().getMemberData().getId();
		} catch (NullPointerException e) {
		}
		String memberId = favorite.getOwner();
		// The owner id is passed only for someone else's list. For the member's own list, or when
		// no owner is set, the fragment gets no memberId.
		if (memberId != null && !memberId.equals(myId))
			bundle.putSerializable("memberId", memberId);
		// The owner photo is always the animation's source view, even when the name was tapped.
		viewArticleHeaderSingerImage.setTag(AnimationManager.getTagKey(), "comment_imageView");
		AnimationManager.getInstance(mainActivity).setFromViews(viewArticleHeaderSingerImage);
		fragment.setArguments(bundle);
		mainActivity.startNewFragment(fragment);
	}
}

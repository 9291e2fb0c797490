/*
 * Shows one comment row: the poster's picture, name and text, a relative posting time with a floor
 * number, an optional attached video with an add-favorite button, and a preview of the first
 * reply. setComment fills the views from a Comment, so setArticleId must come before it for the
 * reply preview to appear, and setOnCommentVideoClickListener must come before it for the video
 * group to get its listener. Clicks on the picture or name open a FavoriteFragment. Clicks on the
 * reply button or reply preview open a CommentReplyFragment. Both pass the clicked view's center
 * so the new screen can animate from it.
 */
package com.renlenex.app.view.article;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.fragment.CommentReplyFragment;
import com.renlenex.app.fragment.FavoriteFragment;
import com.renlenex.app.listener.OnAddFavoriteClickListener;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.member.FacebookMember;
import com.renlenex.app.pojo.Comment;
import com.renlenex.app.pojo.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.LinkedList;

import tw.evderen.animation.AnimationManager;

public class CommentView extends RelativeLayout implements
		android.view.View.OnClickListener {
	private ImageView commentImage;
	private TextView commentName;
	private TextView commentContent;
	private TextView commentTime;
	private ViewGroup commentVideoGroup;
	private ImageView commentVideoImage;
	private TextView commentVideoTitle;
	private ImageButton commentVideoAdd;
	private Button commentReplyButton;
	private ViewGroup commentReply;
	private ImageView commentReplyImage;
	private TextView commentReplyName;
	private TextView commentReplyContent;

	private Comment comment;

	private View.OnClickListener mOnClickListener;
	private String articleId;
	private String articleType;

	public CommentView(Context context) {
		this(context, null);
	}

	public CommentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.v_article_comment, this);
		findView();
		setupViewComponent();
	}

	private void findView() {
		commentImage = (ImageView) findViewById(R.id.comment_imageView);
		commentName = (TextView) findViewById(R.id.comment_name);
		commentContent = (TextView) findViewById(R.id.comment_content);
		commentTime = (TextView) findViewById(R.id.comment_time);
		commentVideoGroup = (ViewGroup) findViewById(R.id.comment_video_group);
		commentVideoImage = (ImageView) findViewById(R.id.comment_video_image);
		commentVideoTitle = (TextView) findViewById(R.id.comment_video_title);
		commentVideoAdd = (ImageButton) findViewById(R.id.comment_video_add);
		// 留言的回覆
		commentReplyButton = (Button) findViewById(R.id.comment_reply_button);
		commentReply = (ViewGroup) findViewById(R.id.comment_reply_group);
		commentReplyImage = (ImageView) findViewById(R.id.comment_reply_imageView);
		commentReplyName = (TextView) findViewById(R.id.comment_reply_name);
		commentReplyContent = (TextView) findViewById(R.id.comment_reply_content);
	}

	private void setupViewComponent() {
		if (null != commentVideoAdd) {
			// setCommentVideo puts the comment's VideoInfo into this button's tag on every
			// setComment, so the button always carries the current row's video.
			commentVideoAdd.setOnClickListener(new OnAddFavoriteClickListener());
		}
		commentReplyButton.setOnClickListener(this);
		commentReply.setOnClickListener(this);
		commentImage.setOnClickListener(this);
		commentName.setOnClickListener(this);
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}

	@Override
	public void onClick(View view) {
		// Fragments are started through MainActivity, so clicks from any other context do nothing.
		if(view.getContext() instanceof MainActivity){
			MainActivity context = (MainActivity)view.getContext();
			
			Bundle bundle = new Bundle();
	        int[] xy = AnimationManager.getInstance(context).getLocation(view);
	        // The point from getLocation is shifted by half the view's width and height, e.g.
	        // (100, 400) with a 60×40 view becomes (130, 420); the reused array goes into the
	        // bundle as "location".
	        int x = xy[0] + view.getWidth()/2;
	        int y = xy[1] + view.getHeight()/2;
	        xy[0] = x;
	        xy[1] = y;
	        bundle.putIntArray("location", xy);
			
			switch (view.getId()) {
			case R.id.comment_imageView:
			case R.id.comment_name: {
				//使用者的fragment
				FavoriteFragment fragment = new FavoriteFragment();
				String memberId = null;
				// memberId stays null if any step of the lookup throws NullPointerException, since
				// the exception is swallowed.
				try {
					 memberId = MemberManager.getInstance().getMemberData().getId();
				} catch (NullPointerException e) {
					
				}
				
				// The memberId argument is added only when the comment belongs to someone other
				// than the current member; for one's own comment the fragment opens without it.
				if(!comment.getMemberId().equals(memberId)){
					bundle.putSerializable("memberId", comment.getMemberId());
				}
				
				// The picture is tagged and registered with AnimationManager as the starting view
				// of the transition.
				commentImage.setTag(AnimationManager.getTagKey(), "comment_imageView");
				AnimationManager.getInstance(context).setFromViews(commentImage);
				
				fragment.setArguments(bundle);
				
				context.startNewFragment(fragment);
				break;
			}
			default: {
				// Reached from the reply button and the reply preview, the other two views using
				// this listener; the comment and the article id and type are passed to the reply
				// screen.
				CommentReplyFragment fragment = new CommentReplyFragment();
				bundle.putSerializable("comment", comment);
				bundle.putString("articleId", articleId);
				bundle.putString("articleType", articleType);
				
				fragment.setArguments(bundle);
				
				// The same five views are tagged with their id names and handed together to
				// AnimationManager as the transition's starting views.
				ImageView imageView = (ImageView) findViewById(R.id.comment_imageView);
				TextView name = (TextView) findViewById(R.id.comment_name);
				TextView content = (TextView) findViewById(R.id.comment_content);
				ViewGroup video = (ViewGroup) findViewById(R.id.comment_video_group);
				TextView time = (TextView) findViewById(R.id.comment_time);
				
				imageView.setTag(AnimationManager.getTagKey(), "comment_imageView");
				name.setTag(AnimationManager.getTagKey(), "comment_name");
            	content.setTag(AnimationManager.getTagKey(), "comment_content");
            	video.setTag(AnimationManager.getTagKey(), "comment_video_group");
            	time.setTag(AnimationManager.getTagKey(), "comment_time");
				AnimationManager.getInstance(context).setFromViews(imageView, name, content, video, time);
				
				context.startNewFragment(fragment);
				

				break;
			}
			}
		}
	}

	public void setOnCommentVideoClickListener(View.OnClickListener l){
		// The listener is attached only inside setCommentVideoGroup, so setting it after
		// setComment has no effect until the next setComment.
		this.mOnClickListener = l;
	}

	public void setComment(int row, Comment comment) {
		if (null == comment) {
			// An empty Comment clears the views; the comment field is replaced only by non-null
			// input, and clicks use that field.
			comment = new Comment();// 沒資料給空值
		} else {
			this.comment = comment;
		}
		setCommentImage(comment.getMemberId());
		setCommentName(comment.getUsername());
		setCommentContent(comment.getContent());
		// row picks the time label: above zero shows a floor number, -1 a reply time, and any
		// other value clears it.
		setCommentTime(row, comment.getCreatedAt());
		setCommentVideoGroup(comment);
		setCommentVideo(comment.getVideoInfo());

		// 有文章ID時才顯示留言的留言
		if(!TextUtils.isEmpty(articleId)){
			setReplyComment(comment.getReplyComment());
		}
		
	}

	private void setCommentVideo(VideoInfo videoInfo) {
		if (null != commentVideoAdd) {
			commentVideoAdd.setTag(videoInfo);
		}
	}

	public void setCommentReplyV(int visibility){
		if(commentReplyButton != null){
			commentReplyButton.setVisibility(visibility);
		}
	}
	
	private void setCommentImage(String memberId) {
		if (commentImage != null) {
			// The picture URL is derived from the member id; for an empty id the view is hidden
			// but keeps its space.
			String imageUrl = FacebookMember.getUserImageUrl(memberId);
			ImageLoader.getInstance().displayImage(imageUrl, commentImage);
			if (TextUtils.isEmpty(memberId)) {
				commentImage.setVisibility(INVISIBLE);
			} else {
				commentImage.setVisibility(VISIBLE);
			}
		}
	}

	private void setCommentName(String commentName) {
		if (null != this.commentName) {
			this.commentName.setText(commentName);
		}
	}

	private void setCommentContent(String commentContent) {
		if (null != this.commentContent) {
			this.commentContent.setText(commentContent);
		}
	}

	private void setCommentTime(int row, long createdAt) {
		// 留言送出時間
		if (null != commentTime) {
			String time = "";
			Date date = new Date();
			long now = date.getTime();
			long then = createdAt;
			// The age is cut into whole units and the largest nonzero one wins, e.g. 40 days gives
			// weeks 5 and months 1, so the month label with 1 is shown.
			long timeSpan = (now - then);
			date.setTime(then);
			long minutes = (timeSpan / (1000 * 60));
			long hours = (minutes / 60);
			long days = (hours / 24);

			long weeks = (days / 7);
			long months = (days / 30);
			long years = (days / 365);

			// A time in the future or a createdAt of zero gives an empty label.
			if (timeSpan < 0 || 0 == then) {
				time = "";
			} else if (years > 0) {
				time = getContext().getString(R.string.article_time_year,
						years);
			} else if (months > 0) {
				time = getContext().getString(R.string.article_time_month,
						months);
			} else if (weeks > 0) {
				time = getContext().getString(R.string.article_time_week, weeks);
			} else if (days > 0) {
				time = getContext().getString(R.string.article_time_date,
						days);
			} else if (hours > 0) {
				time = getContext().getString(R.string.article_time_hour, hours);
			} else {
				time = getContext().getString(R.string.article_time_minute,
						minutes);
			}

			// A reused view may still hold the INVISIBLE set by an earlier row-0 call, so the
			// button is shown again; a GONE set through setCommentReplyV is kept.
			if(commentReplyButton.getVisibility() != GONE){
				commentReplyButton.setVisibility(VISIBLE);
			}
			
			// E.g. row 3 fills comment_floor with 3 and the age label; row 0 clears the time and
			// hides the reply button while keeping its space.
			if (row > 0) {
				commentTime
						.setText(getResources().getString(R.string.comment_floor,row, time));
			} else if (-1 == row) {
				commentTime.setText(getResources().getString(R.string.replytime,
						time));
			} else {
				commentTime.setText("");
				commentReplyButton.setVisibility(INVISIBLE);
			}
		}
	}

	private void setCommentVideoGroup(Comment comment) {
		if (null != commentVideoGroup) {
			VideoInfo videoInfo = comment.getVideoInfo();
			if (null != videoInfo) {
				// The group is collapsed to zero height rather than hidden; with a video it wraps
				// its content again, its tag holds the comment, and clicks go to the listener from
				// setOnCommentVideoClickListener.
				ViewGroup.LayoutParams lp = (LayoutParams) commentVideoGroup
						.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				commentVideoGroup.setLayoutParams(lp);
				ImageLoader.getInstance().displayImage(videoInfo.getImageUrl(),
						commentVideoImage);
				commentVideoTitle.setText(videoInfo.getSong());
				commentVideoGroup.setTag(comment);
				commentVideoGroup.setOnClickListener(mOnClickListener);
			} else {
				ViewGroup.LayoutParams lp = (LayoutParams) commentVideoGroup
						.getLayoutParams();
				lp.height = 0;
				commentVideoGroup.setLayoutParams(lp);
				// Removing the listener keeps a collapsed group from still reacting to clicks from
				// an earlier comment.
				commentVideoGroup.setOnClickListener(null);
			}
		}
	}
	
	private void setReplyComment(final LinkedList<Comment> list){
		// Only the first reply is previewed by picture and name, while the text gives the total
		// count, e.g. three replies fill more_reply with 3; a null or empty list hides the preview
		// without leaving space.
		if (list != null && list.size() > 0) {
			
			commentReply.setVisibility(VISIBLE);
			
			Comment firstComment = list.getFirst();
			
			String imageUrl = FacebookMember.getUserImageUrl(firstComment.getMemberId());
			ImageLoader.getInstance().displayImage(imageUrl,
					commentReplyImage);
			
			commentReplyName.setText(getResources().getString(R.string.replyby, firstComment.getUsername()));
			commentReplyContent.setText(getResources().getString(R.string.more_reply,list.size()));
		}else{
			commentReply.setVisibility(GONE);
		}
	}
}

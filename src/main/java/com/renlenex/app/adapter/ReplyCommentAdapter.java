/*
 * Shows a comment and its replies as CommentView rows: position 0 is the first comment and
 * position n is reply n-1. Only the first comment is counted until notifyItemRangeInserted expands
 * the list. A tap on a row's video builds a PlayList from the first comment's video and every
 * distinct reply video, starting at the tapped reply's video, and passes it to the item-click
 * listener.
 */
package com.renlenex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.renlenex.app.R;
import com.renlenex.app.pojo.Comment;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.view.article.CommentView;

import java.util.LinkedList;

public class ReplyCommentAdapter extends ItemClickBaseAdapter<ReplyCommentAdapter.ViewHolder> implements View.OnClickListener {

	private Comment firstComment;
	private boolean smallCount = true;

	public ReplyCommentAdapter() {
		
	}

	public void setFirstComment(Comment firstComment) {
		this.firstComment = firstComment;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CommentView view = new CommentView(parent.getContext());
        view.setOnCommentVideoClickListener(this);
		// Reply controls are hidden on every row.
		view.setCommentReplyV(View.GONE);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);

        CommentView cv = (CommentView) holder.itemView;
		if (position == 0) {
			// The first comment gets -1 in place of a reply number.
			cv.setComment(-1, firstComment);
			return;
		}

		try {
			Comment reply = firstComment.getReplyComment().get(position - 1);
			// Replies are numbered downward: with 3 replies, position 1 shows reply 0 as 3 and
			// position 3 shows reply 2 as 1. A missing reply throws, and the exception is
			// swallowed, leaving the row as it was before.
			cv.setComment(firstComment.getReplyComment().size() - position + 1, reply);
		} catch (Exception e) {
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		int count = 0 + 1;
		// only the first comment is shown until the replies are expanded
		if (!smallCount) {
			try {
				// A null reply list leaves the count at 1.
				count += firstComment.getReplyComment().size();
			} catch (NullPointerException e) {

			}
		}
		return count;
	}

	/**
	 * Unlike RecyclerView's ranged notify, this takes no range; it switches to the full count and
	 * rebinds every row.
	 */
	public void notifyItemRangeInserted() {
		smallCount = false;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// The tapped view's tag is cast to Comment and compared with each reply to choose the
		// starting video.
		Comment item = (Comment) view.getTag();

		// The list id joins the comment list type with the first comment's id.
		PlayList playList = new PlayList(PlayList.ListType.comment + firstComment.getId(), PlayList.ListType.comment);
		playList.setListName(view.getContext().getString(R.string.com_renlenex_app_comment_of, ""));

		if (firstComment.getVideoInfo() != null) {
			playList.add(firstComment.getVideoInfo());
			// Playback starts at the first comment's video unless a tapped reply's video replaces
			// it below.
			playList.setPlayIndex(0);
		}
		LinkedList<Comment> reply = firstComment.getReplyComment();
		for (int i = 0, s = reply.size(); i < s; i++) {
			VideoInfo info = reply.get(i).getVideoInfo();
			if (info != null) {
				LinkedList<VideoInfo> ids = playList.getVideoIdList();
				// A video already in the list is skipped, so a reply repeating an earlier video
				// leaves the index alone; only a newly added video of the tapped reply moves the
				// play index.
				if (ids == null || !ids.contains(info)) {
					playList.add(info);
					if (item.equals(reply.get(i))) {
						playList.setPlayIndex(info);
					}
				}
			}
		}

		if (mOnItemClickListener != null) {
			mOnItemClickListener.onClick(view, playList);
		}
	}

	public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}

	}
}

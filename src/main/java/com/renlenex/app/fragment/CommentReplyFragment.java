/*
 * Shows a comment thread headed by a given comment and lets the user post a reply with an optional
 * attached video. setupViewComponent reads "comment", "articleType" and "articleId" from the
 * arguments, so the Bundle must contain them. On the first pre-draw the head comment's views are
 * tagged and passed to AnimationManager. When the animation ends, the adapter inserts the replies.
 * A picked video arrives in onClick(View, Object), is stored as the tag of articleBottomImage, and
 * is read back when sending through ChocoAddComment. onChocoActionComplete then puts the new reply
 * at the front of the thread and refreshes the list on the UI thread.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.ReplyCommentAdapter;
import com.renlenex.app.interfaces.OnChocoActionCompleteListener;
import com.renlenex.app.listener.OnAddVideoButtonClickListener;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.Comment;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.utils.http.push.ChocoAddComment;

import tw.evderen.animation.AnimationManager;
import tw.evderen.animator.ViewAnimator;

public class CommentReplyFragment extends ActivityBaseFragment implements View.OnClickListener, ItemClickBaseAdapter.OnItemClickListener<Object>, OnChocoActionCompleteListener {


    RecyclerView recyclerView;
    EditText articleBottomEditText;
    ReplyCommentAdapter listAdapter;
    private View articleBottomEditTextUnFocu;
    private LinearLayoutManager layoutManager;
    private ImageView articleBottomImage;
    private ImageView articleBottomImageCancel;
    private ImageButton articleBottomSendButton;
    /**
     * Head of the thread; its reply list gains an element each time a reply is posted
     * successfully.
     */
    private Comment firstComment;
    private String articleId;
    private String articleType;

    @Override
    protected void initActionBar() {
        setActionBarTitle(getName(getMainActivity()));
        setActionBarMenuState(MaterialMenuDrawable.IconState.ARROW);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_reply_comment;
    }

    @Override
    protected void findView(ViewGroup contentView) {
        recyclerView = (RecyclerView) findViewTById(contentView, R.id.recycle_view);
        articleBottomEditText = (EditText) findViewTById(contentView, R.id.reply_comment_edit_text);
        articleBottomEditTextUnFocu = findViewTById(contentView, R.id.reply_un_focused_layout);

        articleBottomImage = (ImageView) findViewTById(contentView, R.id.reply_comment_edit_text_image);
        articleBottomSendButton = (ImageButton) findViewTById(contentView, R.id.reply_comment_edit_text_send);
        articleBottomImageCancel = (ImageView) findViewTById(contentView, R.id.reply_comment_edit_text_image_cancel);
    }


    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();

        // getArguments must not be null; firstComment is dereferenced later when building the
        // video playlist and when a reply is posted.
        Bundle bundle = getArguments();
        firstComment = (Comment) bundle.getSerializable("comment");
        articleType = bundle.getString("articleType");
        articleId = bundle.getString("articleId");

        layoutManager = new
                LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);


        listAdapter = new ReplyCommentAdapter();
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);

        listAdapter.setFirstComment(firstComment);
        listAdapter.setOnItemClickListener(this);


        // One-shot listener: it removes itself on the first pre-draw so the tagging and animation
        // run once. Returning false when removal fails cancels that drawing pass.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (recyclerView != null) {

                    try {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    } catch (NullPointerException e) {
                        return false;
                    }


                    // 標記第一則留言的各個元件並交給動畫
                    View firstItemView = recyclerView.getChildAt(0);

                    ImageView imageView = (ImageView) firstItemView.findViewById(R.id.reply_head_icon_imageView);
                    TextView name = (TextView) firstItemView.findViewById(R.id.reply_head_name);
                    TextView content = (TextView) firstItemView.findViewById(R.id.reply_head_content);
                    ViewGroup videoViewGroup = (ViewGroup) firstItemView.findViewById(R.id.reply_head_video_view_group);
                    TextView time = (TextView) firstItemView.findViewById(R.id.reply_head_time);


                    // These tag strings name each head-comment view for AnimationManager's
                    // animation.
                    imageView.setTag(AnimationManager.getTagKey(), "comment_imageView");
                    name.setTag(AnimationManager.getTagKey(), "comment_name");
                    content.setTag(AnimationManager.getTagKey(), "comment_content");
                    videoViewGroup.setTag(AnimationManager.getTagKey(), "comment_video_group");
                    time.setTag(AnimationManager.getTagKey(), "comment_time");

                    // The five tagged head views are handed to AnimationManager together as
                    // animation targets.
                    AnimationManager.getInstance(getMainActivity()).animateToViews(
                            imageView, name, content, videoViewGroup, time
                    );
                }
                // Returning true lets the frame draw, including when recyclerView was already
                // null.
                return true;
            }
        });
        // Hiding the keyboard here means every clearFocus call in this class also closes the soft
        // input.
        articleBottomEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(articleBottomEditText.getWindowToken(), 0);
                }
            }
        });
        // A touch on this layout while the input has focus clears focus and consumes the touch;
        // otherwise false lets the touch pass through.
        articleBottomEditTextUnFocu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consumed = false;
                if (articleBottomEditText != null && articleBottomEditText.isFocused()) {
                    articleBottomEditText.clearFocus();
                    consumed = true;
                }

                return consumed;
            }
        });

        // Uses the same tag string as the picked list picture in onClick(View, Object), which is
        // registered through setFromViews, so AnimationManager can match the two views.
        articleBottomImage.setTag(AnimationManager.getTagKey(), "dailog_video_image");

        articleBottomSendButton.setOnClickListener(this);
        articleBottomImage.setOnClickListener(this);
        articleBottomImageCancel.setOnClickListener(this);

    }

    /**
     * Left empty: all content comes from the arguments Bundle, and no request is made.
     */
    @Override
    protected void getData() {

    }

    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.drawer_comment_title);
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            // Inserts the reply rows once the head animation finishes; the catch covers an adapter
            // already released.
            listAdapter.notifyItemRangeInserted();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onViewAnimationStart(ViewAnimator target, View view, Animator animation) {

    }

    @Override
    public void onViewAnimationEnd(ViewAnimator target, View view, Animator animation) {
        // The cancel icon was made visible at alpha 0 when the video was picked; it fades in only
        // after the animation onto articleBottomImage ends.
        if (articleBottomImage != null) {
            if (articleBottomImage.equals(view)) {
                articleBottomImageCancel.animate().alpha(1).start();
            }
        }
    }

    @Override
    public void onViewAnimationCancel(ViewAnimator target, Animator animation) {

    }

    @Override
    public void onViewAnimationRepeat(ViewAnimator target, Animator animation) {

    }

    @Override
    public void onClick(View view, Object data) {
        // A PlayList is marked as a comment list before it is played; a VideoInfo is treated as
        // the chosen attachment.
        if (data instanceof PlayList) {

            PlayList playList = (PlayList) data;
            playList.setListType(PlayList.ListType.comment);
            setVideoUrlList(playList);

        } else if (data instanceof VideoInfo) {

            VideoInfo videoInfo = (VideoInfo) data;

            View videoImage = view.findViewById(R.id.dialog_images_list_pic);
            videoImage.setTag(AnimationManager.getTagKey(), "dailog_video_image");

            AnimationManager.getInstance(getMainActivity()).setFromViews(new View[]{videoImage});

            // The tag holds the chosen VideoInfo; sending casts it back, and it is null when no
            // video is attached.
            articleBottomImage.setTag(videoInfo);

            ImageLoader.getInstance().displayImage(videoInfo.getImageUrl(), articleBottomImage);
            articleBottomImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            articleBottomImageCancel.setVisibility(View.VISIBLE);
            // Visible but transparent until onViewAnimationEnd fades it in.
            articleBottomImageCancel.setAlpha(0);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.reply_comment_edit_text_image_cancel:
                onarticleBottomImageCancel();
                break;
            case R.id.reply_comment_edit_text_image:
                onArticleBottomImageClick();
                break;
            case R.id.reply_comment_edit_text_send:
                onArticleBottomSendButtonClick();
                break;
        }

    }

    private void onArticleBottomSendButtonClick() {

        // An attachment alone is not enough, because text is required.
        if (TextUtils.isEmpty(articleBottomEditText.getText())) {
            // 請輸入內容
            Toast.makeText(getMainActivity(), R.string.please_input_message, Toast.LENGTH_SHORT).show();
        } else {
            // When logged out, login() is started and the typed text is left in place.
            if (MemberManager.getInstance().isLogin()) {

                ChocoAddComment addComment = new ChocoAddComment();
                addComment.setOnChocoActionCompleteListener(this);
                // firstComment is passed as the comment being replied to, together with the
                // attached VideoInfo, which may be null.
                addComment.sendComment(articleId, articleType, firstComment, articleBottomEditText.getText().toString(),
                        (VideoInfo) articleBottomImage.getTag());

                // 發送中
                Toast.makeText(getMainActivity(), R.string.comment_sending, Toast.LENGTH_SHORT).show();
                // The input and the attachment are reset right after the request is issued, before
                // its outcome is known.
                articleBottomEditText.setText("");
                onarticleBottomImageCancel();

                if (articleBottomEditText != null && articleBottomEditText.isFocused()) {
                    articleBottomEditText.clearFocus();
                }
            } else {
                MemberManager.getInstance().login();
            }
        }
    }

    private void onArticleBottomImageClick() {
        // The playlist id is ListType.comment's string form followed by the head comment's id, for
        // example "comment" and "42" give "comment42".
        PlayList playList = new PlayList(PlayList.ListType.comment + firstComment.getId(), PlayList.ListType.comment);

        if (articleBottomEditText != null && articleBottomEditText.isFocused()) {
            articleBottomEditText.clearFocus();
        }

        OnAddVideoButtonClickListener onAddVideoButtonClickListener =
                new OnAddVideoButtonClickListener(getMainActivity(), playList, articleBottomImage);
        onAddVideoButtonClickListener.onClick(articleBottomImage);
        // Registering this fragment routes the listener's item selections to onClick(View,
        // Object).
        onAddVideoButtonClickListener.setOnItemClickListener(this);

    }

    private void onarticleBottomImageCancel() {
        // Clearing the tag means the next send goes without a video; the add-video icon and
        // FIT_CENTER scaling are restored.
        articleBottomImage.setTag(null);
        articleBottomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        articleBottomImage.setImageResource(R.drawable.ic_add_video);
        articleBottomImageCancel.setVisibility(View.GONE);
    }


    @Override
    public void onChocoActionComplete(String jsonObjectString) {

        // Returns early if the activity is gone, so no Toast or update targets a finished screen.
        if (getMainActivity() == null || getMainActivity().isFinishing()) {
            return;
        }

        // An empty result is treated as a failed send.
        if (TextUtils.isEmpty(jsonObjectString)) {
            // 連線失敗,發送失敗
            Toast.makeText(getMainActivity(), R.string.comment_send_file, Toast.LENGTH_SHORT).show();
        } else {
            // 發送完成
            Toast.makeText(getMainActivity(), R.string.comment_send_success, Toast.LENGTH_SHORT).show();
            // The response is parsed with Gson as a single Comment.
            Comment comment = new Gson().fromJson(jsonObjectString, Comment.class);
            // Adding the reply to the front shows it first under the head comment; the adapter is
            // then refreshed on the UI thread, and the refresh is skipped if the adapter has been
            // released.
            firstComment.getReplyComment().addFirst(comment);
            ThreadManager.getInstance().postToUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }
}

/*
 * Shows a list of user profiles in a RecyclerView and picks the source from the "followType"
 * argument. The following and follower lists, for the signed-in user or for another member, come
 * from an HTTP GET; any other type loads the friend list through FacebookMember.
 * setupViewComponent reads the arguments and adds one unit of progress work, onStart runs getData
 * on a background thread, and resetAdapter returns the result to the UI thread, where it fills the
 * adapter, toggles the empty-list title and removes progress work. Tapping a row opens a
 * FavoriteFragment for that member, and the following list's menu opens a new facebook-mode
 * instance of this fragment carrying the current list.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.google.gson.Gson;
import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.ItemClickBaseAdapter.OnItemClickListener;
import com.renlenex.app.adapter.UserFollowAdapter;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.member.FacebookMember;
import com.renlenex.app.pojo.UserProfile;
import com.renlenex.app.utils.HttpHelper;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;

import org.json.JSONObject;

import java.util.List;

import tw.evderen.animation.AnimationManager;
import tw.evderen.animator.ViewAnimator;

public class UserFollowFragmen extends ActivityBaseFragment implements
        OnItemClickListener<UserProfile> {
    /**
     * Each constant's name travels as the "followType" string argument and is parsed back with
     * valueOf. following and follower map to HTTP paths in getData, while facebook has no path and
     * so takes the friend-list branch.
     */
    public enum FollowType {
        following,
        follower,
        facebook,
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    UserFollowAdapter adapter;
    FollowType followType;
    /**
     * A null or empty memberId selects the signed-in user's own lists; otherwise the paths include
     * this id.
     */
    String memberId;
    TextView useFollowTitle;
    /**
     * Array from the "userProfiles" argument, handed to the adapter as its old profiles; the
     * facebook instance receives the opening fragment's current list here.
     */
    private UserProfile[] userProfiles;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_follow;
    }

    @Override
    protected void findView(ViewGroup rootView) {
        recyclerView = findViewTById(rootView, R.id.listVies);
        useFollowTitle = findViewTById(rootView, R.id.useFollowTitle);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        Bundle bundle = getArguments();
        // valueOf throws for a null or unknown name, so every caller must put a constant's exact
        // name under "followType".
        followType = FollowType.valueOf(bundle.getString("followType"));
        memberId = bundle.getString("memberId");
        userProfiles = (UserProfile[]) (bundle
                .getSerializable("userProfiles"));
        layoutManager = new LinearLayoutManager(getMainActivity(),
                LinearLayoutManager.VERTICAL, false);
        adapter = new UserFollowAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setOldUserProfiles(userProfiles);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The empty-list text shows until resetAdapter receives a non-empty array and hides it.
        useFollowTitle.setText(R.string.no_follow);
        // The matching removeWork call is in resetAdapter, after a load finishes.
        getProgressBar().addWork();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading from onStart means the list reloads every time the fragment comes back to the
        // foreground.
        getData();
    }

    @Override
    protected void getData() {
        // The HTTP call and the friend request run off the UI thread; the success path and the
        // HTTP failure path both finish in resetAdapter, which moves back to the UI thread.
        ThreadManager.getInstance().postToBackgroungThread(new Runnable() {

            @Override
            public void run() {
                String authorization = MemberManager.getInstance().getAuthorization();
                String getUrl = null;
                // Example: an empty memberId with following gives "/userFollow", while memberId
                // "42" with follower gives "/userProfile/42/follower".
                if (TextUtils.isEmpty(memberId)) {
                    if (FollowType.following == followType) {
                        getUrl = "/userFollow";
                    } else if (FollowType.follower == followType) {
                        getUrl = "/userFollower";
                    }
                } else {
                    if (FollowType.following == followType) {
                        getUrl = "/userProfile/" + memberId + "/follow";
                    } else if (FollowType.follower == followType) {
                        getUrl = "/userProfile/" + memberId + "/follower";
                    }
                }
                // No API path for this type: list the Facebook friends instead
                if (TextUtils.isEmpty(getUrl)) {
                    FacebookMember.getFriends(new OnFriendsListener() {

                        @Override
                        public void onComplete(List<Profile> response) {
                            try {
                                // Each friend Profile becomes a UserProfile built from its id and
                                // name, in the same order as the response.
                                UserProfile[] profiles = new UserProfile[response
                                        .size()];
                                for (int index = 0, count = profiles.length; index < count; index++) {
                                    // The per-item try means one failing entry leaves its slot
                                    // null while the remaining entries still fill in.
                                    try {
                                        Profile profile = response.get(index);
                                        UserProfile userProfile = new UserProfile(
                                                profile.getId(), profile
                                                .getName());
                                        profiles[index] = userProfile;
                                    } catch (Exception e) {
                                    }
                                }
                                resetAdapter(profiles);
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    // GET with no body and the stored authorization header value, on the base API
                    // path plus the chosen suffix.
                    String returnString = HttpHelper.startJSONConnection(
                            "https://api.example/api/v2" + getUrl, null, authorization,
                            "GET");
                    try {
                        JSONObject returnObject = new JSONObject(returnString);
                        // The reply must be a JSON object whose "data" field holds the profile
                        // array. On any failure the list stays as it was and loading ends.
                        returnString = returnObject.getString("data");
                        UserProfile[] profiles = new Gson().fromJson(
                                returnString, UserProfile[].class);
                        resetAdapter(profiles);
                    } catch (Exception e) {
                        // Sending the adapter's current profiles back keeps the list unchanged but
                        // still ends the progress work and the refresh spinner.
                        resetAdapter(adapter.getUserProfiles());
                    }
                }
            }
        });
    }

    /**
     * Always runs on the UI thread because it touches views; a null or empty array shows the
     * empty-list title, anything else hides it.
     */
    final void resetAdapter(final UserProfile[] profiles) {
        ThreadManager.getInstance().postToUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.setUserProfile(profiles);
                    if (profiles != null && profiles.length > 0) {
                        useFollowTitle.setVisibility(View.GONE);
                    } else {
                        useFollowTitle.setVisibility(View.VISIBLE);
                    }
                    if (null != getProgressBar()) {
                        getProgressBar().removeWork();
                    }
                    // swipeRefreshLayout belongs to the base class and may be null, so the spinner
                    // is only stopped when it exists.
                    if (null != swipeRefreshLayout)
                        swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * following and follower get their own titles; every other type, including facebook, is titled
     * with the friend string. initActionBar uses this as the bar title.
     */
    @Override
    public String getName(Context context) {
        if (FollowType.following == followType) {
            return context.getString(R.string.user_follow);
        } else if (FollowType.follower == followType) {
            return context.getString(R.string.user_follower);
        }
        return context.getString(R.string.friend);
    }

    @Override
    protected void initActionBar() {
        setActionBarTitle(getName(getMainActivity()));
        setActionBarMenuState(IconState.ARROW);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only the following list gets this menu, whose userStudio_noFriend item opens the friend
        // list below.
        if (FollowType.following.equals(followType)) {
            inflater.inflate(R.menu.fragment_user_follow_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.userStudio_noFriend:
                // The new instance keeps the same memberId, switches to facebook mode and carries
                // the profiles now shown, which it passes to its adapter as old profiles.
                UserFollowFragmen userFollowFragmen = new UserFollowFragmen();
                Bundle bundle = new Bundle();
                bundle.putString("memberId", memberId);
                bundle.putString("followType", FollowType.facebook.name());
                bundle.putSerializable("userProfiles", adapter.getUserProfiles());
                userFollowFragmen.setArguments(bundle);
                startNewFragment(userFollowFragmen);
                break;
        }
        // Every item, including the one handled above, is also passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The animation callbacks need no action in this fragment.
     */
    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onViewAnimationStart(ViewAnimator viewAnimation,
                                     View view, Animator animation) {

    }

    @Override
    public void onViewAnimationEnd(ViewAnimator viewAnimation,
                                   View view, Animator animation) {

    }

    @Override
    public void onViewAnimationCancel(ViewAnimator viewAnimation,
                                      Animator animation) {

    }

    @Override
    public void onViewAnimationRepeat(ViewAnimator viewAnimation,
                                      Animator animation) {

    }

    @Override
    public void onClick(View beginView, UserProfile data) {
        // The cast requires the row view to have been inflated with the MainActivity as its
        // context.
        final MainActivity context = (MainActivity) beginView.getContext();
        Bundle bundle = new Bundle();
        // Example: a row at (100, 200) sized 80 by 40 yields (140, 220), its centre, which
        // FavoriteFragment receives as "location".
        final int[] start_location = AnimationManager.getInstance(context).getLocation(
                beginView);
        start_location[0] += beginView.getWidth() / 2;
        start_location[1] += beginView.getHeight() / 2;
        bundle.putIntArray("location", start_location);
        FavoriteFragment favoriteFragment = new FavoriteFragment();
        String userId = null;
        // getMemberData can be null when no member is signed in; the caught NullPointerException
        // leaves userId null.
        try {
            userId = MemberManager.getInstance().getMemberData().getId();
        } catch (NullPointerException e) {
        }
        String memberId = data.getMemberId();
        // A tapped row for the signed-in user omits "memberId", while any other member's id is
        // passed to FavoriteFragment.
        if (!memberId.equals(userId)) {
            bundle.putSerializable("memberId", memberId);
        }
        ImageView userImage = (ImageView) beginView
                .findViewById(R.id.officalStudio_userImage);
        // The row's user image is tagged under AnimationManager's key and registered as the source
        // view for the transition.
        userImage.setTag(AnimationManager.getTagKey(), "comment_imageView");
        AnimationManager.getInstance(context).setFromViews(new View[]{userImage});
        favoriteFragment.setArguments(bundle);
        context.startNewFragment(favoriteFragment);
    }

}

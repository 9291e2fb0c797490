/*
 * Shows a member profile header (avatar, follower, following and favorite counts, and a follow
 * button) above a tab strip and ViewPager of favorite lists. An empty "memberId" argument means
 * the signed-in user's own page, which has four tabs, a login button, a create-favorite menu and
 * login/logout listening; otherwise the page has three tabs and a follow toggle.
 * setupViewComponent wires the views and registers observers, onStart calls getData, and getData
 * fetches the profile on a background thread and applies it on the UI thread. Favorite database
 * changes reach update(), whose count comes back through onGetItem, and onDestroy removes every
 * registration made in setupViewComponent.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.FavoriteFragmentAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.database.FavoriteVideoListDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.listener.OnCaeateFavoriteClickListener;
import com.renlenex.app.listener.OnFavoriteRecyclerViewScrollListener;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.member.BaseMember;
import com.renlenex.app.pojo.MemberData;
import com.renlenex.app.pojo.UserProfile;
import com.renlenex.app.utils.HttpHelper;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import tw.evderen.animation.AnimationManager;
import tw.evderen.animator.ViewAnimator;

public class FavoriteFragment extends ActivityBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, Observer, OnGetItemListener<Integer>, BaseMember.OnMemberStatusChangeListener {
    private final String TAG = getClass().getSimpleName();
    private PagerSlidingTabStrip fragmentIndicator;
    private ViewPager fragmentViewPager;
    private FavoriteFragmentAdapter fragmentAdapter;
    private MenuItem createFavoriteMenu;
    private ImageView userImage;
    private Button userLoginButton;
    private FavoriteDataBase favoriteDataBase;
    private View viewUser;
    private OnFavoriteRecyclerViewScrollListener mOnFavoriteRecyclerViewScrollListener;
    private MenuItem settingMenu;
    private ImageView userImageBg;

    private View userCountFollowingGroup;
    TextView userCountFollowing;
    private View userCountFollowerGroup;
    TextView userCountFollower;
    private Button userTrackButton;
    private View userCountCollectGroup;
    private TextView userCountCollect;
    /**
     * Profile owner taken from the arguments; empty or null selects the own-profile branch
     * everywhere: tab count, header buttons, menu, profile path and the favorite count query.
     */
    String memberId;
    /**
     * True when the current user follows the shown member. It is set only through
     * onTrackingChange, either from the server profile or by a local toggle, and the follow button
     * reads it to choose DELETE or POST.
     */
    boolean isDataExist;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_favorite;
    }

    @Override
    protected void findView(ViewGroup appContainer) {
        fragmentViewPager = (ViewPager) findViewTById(appContainer, R.id.fragmentViewPager);
        fragmentIndicator = (PagerSlidingTabStrip) findViewTById(appContainer, R.id.fragmentIndicator);
        viewUser = findViewTById(appContainer, R.id.viewUser);
        userImageBg = (ImageView) findViewTById(appContainer, R.id.imageViewUserImageBg);
        userImage = (ImageView) findViewTById(appContainer, R.id.imageViewUserImage);
        userLoginButton = (Button) findViewTById(appContainer, R.id.buttonLogin);
        userTrackButton = (Button) findViewTById(appContainer, R.id.buttonUserTracking);
        userCountCollect = (TextView) findViewTById(appContainer, R.id.textViewUserCountFavorite);
        userCountFollower = (TextView) findViewTById(appContainer, R.id.textViewUserCountFans);
        userCountFollowing = (TextView) findViewTById(appContainer, R.id.textViewUserCountFollowing);

        userCountCollectGroup = findViewTById(appContainer, R.id.viewUserCountFavoriteGroup);
        userCountFollowerGroup = findViewTById(appContainer, R.id.viewUserCountFansGroup);
        userCountFollowingGroup = findViewTById(appContainer, R.id.viewUserCountFollowingGroup);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // getString returns null when the key is absent, and TextUtils.isEmpty treats null like an
        // empty id, so that case shows the own profile.
        memberId = getArguments().getString("memberId");
        // Database changes call update() through these registrations; onDestroy removes them, so
        // the two must stay paired.
        FavoriteDataBase.registerObserver(this);
        FavoriteVideoListDataBase.registerObserver(this);
        favoriteDataBase = new FavoriteDataBase(getMainActivity());

        // The third argument is the tab count: 4 for the own profile, 3 for another member.
        fragmentAdapter = new FavoriteFragmentAdapter(getMainActivity(), this, TextUtils.isEmpty(memberId) ? 4 : 3, memberId);
        // The header view is handed to a scroll listener that the adapter shares with its lists.
        mOnFavoriteRecyclerViewScrollListener = new OnFavoriteRecyclerViewScrollListener(viewUser);
        fragmentAdapter.setOnFavoriteRecyclerViewScrollListener(mOnFavoriteRecyclerViewScrollListener);

        fragmentViewPager.setAdapter(fragmentAdapter);
        fragmentIndicator.setShouldExpand(true);
        fragmentIndicator.setViewPager(fragmentViewPager);
        fragmentIndicator.setOnPageChangeListener(this);
        if (TextUtils.isEmpty(memberId)) {
            // Login state events update the header later. If a member is already logged in,
            // onMemberLogin is called at once so the header is right without waiting for an event.
            MemberManager.getInstance().addOnMemberStatusChangeListener(this);
            if (MemberManager.getInstance().isLogin()) {
                onMemberLogin(MemberManager.getInstance().getMemberData());
            }
            userLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberManager.getInstance().login();
                }
            });
        } else {
            // INVISIBLE keeps the login button's layout space while hiding it; the favorite count
            // group is removed entirely because update() never fills it for another member.
            userLoginButton.setVisibility(View.INVISIBLE);
            userTrackButton.setVisibility(View.VISIBLE);
            userCountCollectGroup.setVisibility(View.GONE);
            // The avatar for another member is a public picture URL built from memberId.
            String url = "http://graph.facebook.com/" + memberId + "/picture?type=large";
            ImageLoader.getInstance().displayImage(url, userImage);
        }
        // The tag marks the avatar for AnimationManager before it animates the view.
        userImage.setTag(AnimationManager.getTagKey(), "comment_imageView");
        AnimationManager.getInstance(getMainActivity()).animateToViews(new View[]{userImage});

        userTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login instead, and nothing changes locally.
                if (MemberManager.getInstance().isLogin()) {
                    // Update the follow state locally first, then send it to the server
                    final String method;
                    // Example: when isDataExist is true, the button switches to "follow", the
                    // follower count drops by one (12 becomes 11) and DELETE is sent. When it is
                    // false, the button switches to "cancel", the count rises by one and POST is
                    // sent. The response is not read, so the UI keeps the new state whatever the
                    // server answers.
                    if (isDataExist) {
                        onTrackingChange(false);
                        method = "DELETE";
                        addUserCountFollower(-1);
                    } else {
                        onTrackingChange(true);
                        method = "POST";
                        addUserCountFollower(1);
                    }
                    ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
                        @Override
                        public void run() {
                            String authorization = MemberManager.getInstance().getAuthorization();
                            JSONObject jsonUser = new JSONObject();
                            try {
                                jsonUser.put("memberId", memberId);
                            } catch (JSONException e) {
                            }
                            HttpHelper.startJSONConnection("https://api.videoservice.example/api/v2/userFollow", jsonUser, authorization, method);
                        }
                    });
                } else {
                    MemberManager.getInstance().login();
                }
            }
        });
        // Both count groups go to onClick(View), which tells them apart by view id.
        userCountFollowerGroup.setOnClickListener(this);
        userCountFollowingGroup.setOnClickListener(this);
    }

    /**
     * Parses the displayed follower count and adds the given amount, for example "12" with 1
     * becomes "13". If the text is not an integer (for example, before the profile has loaded),
     * parsing throws, the exception is ignored and the text stays unchanged.
     */
    final void addUserCountFollower(int add) {
        try {
            int count = Integer.valueOf(userCountFollower.getText().toString()) + add;
            userCountFollower.setText(String.valueOf(count));
        } catch (Exception e) {
        }
    }

    /**
     * Stores the follow flag and restyles the button to match: green with the cancel text when
     * following, red with the follow text when not.
     */
    final void onTrackingChange(boolean isDataExist) {
        this.isDataExist = isDataExist;
        if (this.isDataExist) {
            userTrackButton.setBackgroundResource(R.drawable.selector_button_green);
            userTrackButton.setText(R.string.button_cancel_trcking);
            userTrackButton.setTextColor(getResources().getColor(R.color.secondary_text));
        } else {
            userTrackButton.setBackgroundResource(R.drawable.selector_button_red);
            userTrackButton.setText(R.string.button_tracking_me);
            userTrackButton.setTextColor(getResources().getColor(R.color.normal_text_color));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The profile is fetched again each time the fragment starts, so counts and follow state
        // are refreshed after returning from other screens.
        getData();
    }

    @Override
    protected void getData() {
        // The request runs on a background thread; the parsing and view updates are posted back to
        // the UI thread because they touch views.
        ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
            @Override
            public void run() {
                String authorization = MemberManager.getInstance().getAuthorization();
                // With an empty memberId nothing is appended to the path, so the authorization
                // header is the only identity the request carries.
                final String response = HttpHelper.startJSONConnection("https://api.videoservice.example/api/v2/userProfile/" + (TextUtils.isEmpty(memberId) ? "" : memberId), null, authorization, "GET");

                ThreadManager.getInstance().postToUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure, such as a missing or unparsable response or a missing
                        // "data" key, is caught and ignored, and the header keeps its previous
                        // values.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String data = jsonObject.getString("data");
                            UserProfile userProfile = new Gson().fromJson(data, UserProfile.class);
                            if (userProfile != null) {
                                setActionBarTitle(userProfile.getName());
                                int userFollowCount = userProfile.getFollowCount();
                                int userFollowerCount = userProfile.getFollowerCount();
                                userCountFollowing.setText(String.valueOf(userFollowCount));
                                userCountFollower.setText(String.valueOf(userFollowerCount));
                                // The server's followed flag sets both isDataExist and the button
                                // style, so the next tap toggles from the server's state.
                                onTrackingChange(userProfile.isFollowed());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The menu may not exist yet; onCreateOptionsMenu replays this method with the current
        // page once it does.
        if (createFavoriteMenu != null) {
            // The create-favorite action shows only on the first tab. Positions 1 to 3 hide it,
            // and any other position leaves it as it is.
            switch (position) {
                case 0:
                    createFavoriteMenu.setVisible(true);
                    break;
                case 1:
                case 2:
                case 3:
                    createFavoriteMenu.setVisible(false);
                    break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.action_favorite);
    }

    @Override
    protected void initActionBar() {
        setActionBarTitle(getName(getMainActivity()));
        setActionBarMenuState(MaterialMenuDrawable.IconState.ARROW);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Nothing is inflated for another member's page, so the lookups below can return null,
        // which onPageSelected tolerates.
        if (TextUtils.isEmpty(memberId)) {
            inflater.inflate(R.menu.fragment_favorite, menu);
        }
        createFavoriteMenu = menu.findItem(R.id.action_add_favorite);
        settingMenu = menu.findItem(R.id.action_setting);
        // Applies the tab rule to the page already showing, since onPageSelected fires on page
        // changes and not for the page present when the menu is built.
        if (fragmentViewPager != null) {
            onPageSelected(fragmentViewPager.getCurrentItem());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_favorite:
                new OnCaeateFavoriteClickListener().onCaeateFavoriteClick(getMainActivity());
                break;
            case R.id.action_setting:
                onSettingClick();
                break;
            default:
                break;
        }
        // Every item is still passed to the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void onSettingClick() {
        startNewFragment(new SettingFragment());
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from setupViewComponent, including the member listener, which
        // was only added for the own profile. It then releases the adapter before dropping the
        // view and database references.
        FavoriteDataBase.removeObserver(this);
        FavoriteVideoListDataBase.removeObserver(this);
        MemberManager.getInstance().removeOnMemberStatusChangeListener(this);
        if (fragmentAdapter != null)
            fragmentAdapter.destroy();
        fragmentViewPager = null;
        fragmentIndicator = null;
        fragmentAdapter = null;
        favoriteDataBase = null;
        super.onDestroy();
    }

    /**
     * The animation callbacks are left empty in this fragment.
     */
    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onViewAnimationStart(ViewAnimator viewAnimator, View targetView, Animator animation) {
    }

    @Override
    public void onViewAnimationEnd(ViewAnimator viewAnimator, View targetView, Animator animation) {
    }

    @Override
    public void onViewAnimationCancel(ViewAnimator viewAnimator, Animator animation) {
    }

    @Override
    public void onViewAnimationRepeat(ViewAnimator viewAnimator, Animator animation) {
    }

    @Override
    public void onMemberLogin(MemberData memberData) {
        // A null memberData loads an empty URI into the avatar. getData then refreshes the profile
        // for the newly logged-in member.
        userImageBg.setImageResource(R.drawable.btn_cam_user_login);
        userImage.setVisibility(View.VISIBLE);
        String uri = memberData == null ? "" : memberData.getPicture();
        ImageLoader.getInstance().displayImage(uri, userImage);
        userLoginButton.setVisibility(View.GONE);
        getData();
    }

    @Override
    public void onMemberLogout(MemberData memberData) {
        // Restores the logged-out header and title. The counts and the follow state keep their
        // last values.
        userImageBg.setImageResource(R.drawable.btn_cam_user_photo);
        userImage.setVisibility(View.GONE);
        userLoginButton.setVisibility(View.VISIBLE);
        setActionBarTitle(getName(getMainActivity()));
    }

    /**
     * The favorite count is shown only on the own profile, so it is queried only then; the result
     * arrives in onGetItem.
     */
    @Override
    public void update() {
        if (favoriteDataBase != null && TextUtils.isEmpty(memberId))
            favoriteDataBase.findDataCount(this);
    }

    @Override
    public void onGetItem(Integer item) {
        if (userCountCollect != null)
            userCountCollect.setText(String.valueOf(item));
    }

    /**
     * Opens the follower or following list, passing the owner id and the screen centre of the
     * tapped group.
     */
    @Override
    public void onClick(View v) {
        UserFollowFragmen userFollowFragmen = new UserFollowFragmen();
        Bundle bundle = new Bundle();
        // Pass the centre of the clicked view
        int[] location = AnimationManager.getInstance(getMainActivity()).getLocation(v);
        // Example: a group at (100, 400) that is 200 wide and 80 high gives the centre (200, 440).
        location[0] += v.getWidth() / 2;
        location[1] += v.getHeight() / 2;
        bundle.putIntArray("location", location);
        bundle.putString("memberId", memberId);
        // The follow type is chosen by the tapped group's id; any other id leaves "followType"
        // unset.
        switch (v.getId()) {
            case R.id.viewUserCountFansGroup:
                bundle.putString("followType", UserFollowFragmen.FollowType.follower.name());
                break;
            case R.id.viewUserCountFollowingGroup:
                bundle.putString("followType", UserFollowFragmen.FollowType.following.name());
                break;
        }
        userFollowFragmen.setArguments(bundle);
        startNewFragment(userFollowFragmen);
    }
}

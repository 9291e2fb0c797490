/*
 * Builds the settings list. getData fills a map of SettingItem rows keyed by id (profile login,
 * fan page, proposal, privacy policy, and two logout rows that are shown only while the matching
 * account is signed in) and hands it to the adapter. It then fetches the fan page's name and
 * description in the background and patches that row in place. Clicks are dispatched by item id in
 * onClick, and each branch sets the analytics label sent at the end. Member login and logout
 * events change the same map entries and refresh the adapter, and onDestroy unregisters the
 * listener and clears the state.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ItemClickBaseAdapter.OnItemClickListener;
import com.renlenex.app.adapter.SettingListAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.dialog.YesOrNoDialog;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.member.BaseMember.OnMemberStatusChangeListener;
import com.renlenex.app.member.FacebookMember;
import com.renlenex.app.pojo.MemberData;
import com.renlenex.app.pojo.SettingItem;
import com.renlenex.app.utils.YouyubeDownloader;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import tw.evderen.animator.ViewAnimator;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

/**
 * 設定頁面 Fragment
 */
public class SettingFragment extends ActivityBaseFragment implements OnItemClickListener<SettingItem>, OnMemberStatusChangeListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Entries are changed in place and then notifyDataSetChanged is called, instead of building a
     * new list.
     */
    SettingListAdapter listAdapter;
    /**
     * Rows keyed by item id, in the order getData inserts them.
     */
    LinkedHashMap<String, SettingItem> settingItems;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void findView(ViewGroup contentView) {
        recyclerView = (RecyclerView) findViewTById(contentView, R.id.recyclerview);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        listAdapter = new SettingListAdapter();
        listAdapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // The map is created before the member listener is registered, so login callbacks and
        // getData always find a map.
        settingItems = new LinkedHashMap<>();
        MemberManager.getInstance().addOnMemberStatusChangeListener(this);
        getData();
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onViewAnimationStart(ViewAnimator viewAnimator, View view, Animator animation) {

    }

    @Override
    public void onViewAnimationEnd(ViewAnimator viewAnimator, View view, Animator animation) {

    }

    @Override
    public void onViewAnimationCancel(ViewAnimator viewAnimator, Animator animation) {

    }

    @Override
    public void onViewAnimationRepeat(ViewAnimator viewAnimator, Animator animation) {

    }

    @Override
    protected void getData() {
        SettingItem sItem = new SettingItem("facebook_login", 1, getString(R.string.type_facebook_face));
        // Signed in with member data shows the member's name and profile image. A sign-in without
        // member data is turned into a logout, and a signed-out state shows the default face
        // image.
        if (MemberManager.getInstance().isLogin()) {
            MemberData memberData = MemberManager.getInstance().getMemberData();
            if (memberData != null) {
                sItem.setTitle(memberData.getName());
                sItem.setImageUrl(FacebookMember.getUserImageUrl(memberData.getId()));
            } else {
                MemberManager.getInstance().logout();
            }
        } else {
            sItem.setImageRes(R.drawable.default_face_img);
        }
        // Putting by id means a repeated getData replaces rows with the same id instead of
        // duplicating them.
        settingItems.put(sItem.getId(), sItem);

        sItem = new SettingItem("renleNex_fans", 2, getString(R.string.type_facebook_fans));
        sItem.setImageUrl(FacebookMember.getUserImageUrl("sample.fanpage"));
        settingItems.put(sItem.getId(), sItem);

        sItem = new SettingItem("proposal", 5, getString(R.string.proposal));
        settingItems.put(sItem.getId(), sItem);

        sItem = new SettingItem("privacy_policy", 5, getString(R.string.privacy_policy));
        settingItems.put(sItem.getId(), sItem);

        // The logout row is always present but hidden when signed out; onMemberLogin and
        // onMemberLogout change its visibility later.
        sItem = new SettingItem("facebook_logout", 3, getString(R.string.menu_facebook_logout));
        if (MemberManager.getInstance().isLogin()) {
            sItem.setTitle(getString(R.string.menu_facebook_logout));
            sItem.setContent(MemberManager.getInstance().getMemberData().getEmail());
            sItem.setShow(true);
        } else {
            sItem.setShow(false);
        }
        settingItems.put(sItem.getId(), sItem);

       // Same pattern for the video account, based on the downloader's own login state and account
       // name.
       sItem = new SettingItem("youtube_logout", 3, getString(R.string.menu_youtube_logout));
        YouyubeDownloader downloader = YouyubeDownloader.getInstance(getMainActivity());
        if (downloader.isLogin()) {
            sItem.setTitle(getString(R.string.menu_youtube_logout));
            sItem.setContent(downloader.getAccountName());
            sItem.setShow(true);
        } else {
            sItem.setShow(false);
        }
        settingItems.put(sItem.getId(), sItem);

        listAdapter.setSettingItems(settingItems);

        // Fetch the fan page's name and description
        DataManager dataManager = new DataManager(getMainActivity());
        dataManager.execute("http://graph.facebook.com/sample.fanpage");
        dataManager.setCallback(new DataCallback() {
            @Override
            public void onGetData(boolean notModified, Object data) {
                // If "about" is missing, the retry in the catch throws again and the outer catch
                // leaves the row unchanged. If only "name" is missing, the content is set and the
                // title keeps its string resource.
                try {
                    SettingItem sItem=settingItems.get("renleNex_fans");
                    JSONObject jsObj = DataManager.toJSONObject(data);
                    try {
                        sItem.setContent(jsObj.getString("about"));
                        sItem.setTitle(jsObj.getString("name"));
                    } catch (Exception e) {
                        sItem.setContent(jsObj.getString("about"));
                    }

                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }

            @Override
            public void onMissConnect() {

            }
        });
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.type_settings);
    }

    @Override
    protected void initActionBar() {
        setActionBarTitle(getName(getMainActivity()));
        setActionBarMenuState(MaterialMenuDrawable.IconState.ARROW);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroy() {
        MemberManager.getInstance().removeOnMemberStatusChangeListener(this);

        if(settingItems!=null){
            settingItems.clear();
        }

        recyclerView = null;
        layoutManager = null;
        listAdapter = null;
        settingItems = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view, SettingItem data) {
        String title=null;
        if ("facebook_login".equals(data.getId())) {
            title=getString(R.string.type_facebook_face);
            // The login result comes back through onMemberLogin, which updates the rows.
            MemberManager.getInstance().login();
        } else if ("renleNex_fans".equals(data.getId())) {
            title=getString(R.string.type_facebook_fans);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sample.fanpage"));
            // With no app able to open the page, the ActivityNotFoundException is ignored and
            // nothing happens.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {

            }
        } else if ("save_backup".equals(data.getId())) {
            title=getString(R.string.save_backup);
            YesOrNoDialog dialog = new YesOrNoDialog(getMainActivity());
            dialog.setTitle(R.string.save_backup);
            dialog.setContent(R.string.save_backup_ok);
            dialog.setYesButtonText(R.string.ok);
            dialog.setCancelButtonGone();
            dialog.show();
        } else if ("welsavo".equals(data.getId())) {
            title=getString(R.string.company_website);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
            }
        } else if ("proposal".equals(data.getId())) {
            title=getString(R.string.proposal);
            // Reads this app's own version name for the mail subject; if the lookup fails, it
            // stays an empty string.
            PackageManager manager = getMainActivity().getApplicationContext().getPackageManager();
            String versionName = "";
            try {
                PackageInfo info = manager.getPackageInfo(getMainActivity().getApplicationContext().getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Builds a send intent with a fixed recipient and a subject made from the version
            // name, device model and OS release, then lets the user pick the app through a
            // chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            String[] receiver = new String[]{"feedback@mail.example"};
            intent.putExtra(Intent.EXTRA_EMAIL, receiver);
            intent.putExtra(Intent.EXTRA_SUBJECT, getMainActivity().getString(R.string.proposal_content, versionName, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getMainActivity().startActivity(Intent.createChooser(intent, getMainActivity().getString(R.string.proposal)));
        } else if ("facebook_logout".equals(data.getId())) {
            title=getString(R.string.menu_facebook_logout);
            // onMemberLogout then resets the login row and hides this row.
            MemberManager.getInstance().logout();
        } else if ("youtube_logout".equals(data.getId())) {
            title=getString(R.string.menu_youtube_logout);
            // This account has no listener here, so the row is hidden and the list refreshed
            // directly after logging out. Favorite data stored under "youtube" is deleted as part
            // of the logout.
            YouyubeDownloader.getInstance(getMainActivity()).logout();
            FavoriteDataBase favoriteDataBase = new FavoriteDataBase(getMainActivity());
            favoriteDataBase.deleteData("youtube");
            data.setShow(false);
            listAdapter.notifyDataSetChanged();
        } else if ("privacy_policy".equals(data.getId())) {
            title=getString(R.string.privacy_policy);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy_policy.html"));
                // Any failure to open the policy page is ignored.
                getContext().startActivity(intent);
            } catch (Exception e) {

            }
        }

        // One analytics event per click, in the settings category, labelled with the branch's
        // title.
        sendGAEven(getString(R.string.type_settings), title, null);
    }

    @Override
    public void onMemberLogin(MemberData data) {
        SettingItem sItem=settingItems.get("facebook_login");
        sItem.setTitle(data.getName());
        sItem.setImageUrl(FacebookMember.getUserImageUrl(data.getId()));

        sItem=settingItems.get("facebook_logout");
        sItem.setTitle(getString(R.string.menu_facebook_logout));
        sItem.setContent(MemberManager.getInstance().getMemberData().getEmail());
        sItem.setShow(true);

        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMemberLogout(MemberData data) {
        if(settingItems!=null){
            SettingItem item= settingItems.get("facebook_login");
            if(item !=null) {
                item.setTitle(getString(R.string.type_facebook_face));
                item.setImageRes(R.drawable.default_face_img);
                SettingItem logoutItem=settingItems.get("facebook_logout");
                logoutItem.setShow(false);
            }

            if(listAdapter!=null){
                listAdapter.notifyDataSetChanged();
            }
        }

    }
}

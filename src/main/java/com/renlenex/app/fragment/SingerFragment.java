/*
 * Shows one category's albums beneath a collapsing header image with a title and subtitle.
 * setupViewComponent sizes the header, loads its image, starts the title/subtitle entry animation
 * and builds the list; when that animation ends, getData fetches the category JSON and passes the
 * parsed AlbumList array to the adapter. Each scroll runs onHeaderScrolled, which turns how far
 * the "header" row has left the screen into action bar, cover and title transparency, cover height
 * and whether pull-to-refresh is allowed. Registered with FavoriteDataBase, update() re-marks
 * favorite buttons on visible rows, and an album click opens ArticleFragment.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.renlenex.app.RenlenexApplication;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.SingerListAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.AlbumList;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.CategoryItem;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.view.ViewWrapper;
import com.privetix.widget.StickyHeaderDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import tw.evderen.animation.AnimationManager;
import tw.evderen.animator.ViewAnimator;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

public class SingerFragment extends ActivityBaseFragment implements ItemClickBaseAdapter.OnItemClickListener<Album>, Observer{

	private CategoryItem categoryItem;
	private RecyclerView recyclerView;
	private ViewWrapper<ImageView> imageView;
	private TextView title, subTitle;
	private LinearLayoutManager layoutManager;
	SingerListAdapter listAdapter;
	private IntEvaluator mIntEvaluator;
	private DisplayMetrics displayMetrics;
	private int actionBarHeight;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_singer;
	}

	@Override
	protected void findView(ViewGroup contentView) {
		recyclerView = (RecyclerView) findViewTById(contentView, R.id.recyclerView);
		// The wrapper, not the ImageView, is the target of setAlpha/setHeight calls and of the
		// "alpha" ObjectAnimator, so the animator calls the wrapper's setter.
		imageView = new ViewWrapper(findViewTById(contentView, R.id.imageView));
		title = (TextView) findViewTById(contentView, R.id.title);
		subTitle = (TextView) findViewTById(contentView, R.id.subTitle);
	}

	@Override
	protected void setupViewComponent() {
		super.setupViewComponent();
		FavoriteDataBase.registerObserver(this);
		// Requires a "categoryItem" Serializable argument; the title, subtitle, image, request id
		// and action bar name all come from it.
		categoryItem = (CategoryItem) getArguments().getSerializable("categoryItem");
		mIntEvaluator = new IntEvaluator();
		displayMetrics = getResources().getDisplayMetrics();
		title.setText(categoryItem.getTitle());
		subTitle.setText(categoryItem.getSubtitle());
		ViewGroup.LayoutParams layoutParams = imageView.getmTarget().getLayoutParams();
		layoutParams.width = displayMetrics.widthPixels;
		// Gives the header a 3:2 aspect ratio at full screen width, e.g. 1080 px wide gives 720 px
		// high.
		layoutParams.height = (layoutParams.width * 2) / 3;
		imageView.getmTarget().setLayoutParams(layoutParams);
		title.setTag(AnimationManager.getTagKey(), "title");
		subTitle.setTag(AnimationManager.getTagKey(), "subTitle");
		imageView.getmTarget().setTag(AnimationManager.getTagKey(), "imageView");
		// Kept invisible until the title's entry animation starts, which fades it in.
		imageView.getmTarget().setAlpha(0f);
		ImageLoader.getInstance().displayImage(categoryItem.getSubImage(), imageView.getmTarget(), RenlenexApplication.noAnimationOptions);
		AnimationManager.getInstance(getMainActivity()).animateToViews(title, subTitle);
		actionBarHeight = getMainActivity().getSupportActionBar().getHeight();
		// The adapter gets the part of the header not covered by the action bar, e.g. 720 - 168 =
		// 552 px.
		listAdapter = new SingerListAdapter(layoutParams.height - actionBarHeight);
		listAdapter.setOnItemClickListener(this);
		layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setAdapter(listAdapter);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new StickyHeaderDecoration(listAdapter));
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
				// Image loading pauses while the user drags and resumes once scrolling stops;
				// settling leaves the current state.
				case RecyclerView.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					ImageLoader.getInstance().pause();
					break;
				}
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				onHeaderScrolled();
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		// Starts with a transparent action bar, matching the fully shown header.
		setActionBarAlpha(0f);
	}

	@Override
	public void onAnimationStart() {

	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// Data loading waits until the entry animation finishes.
		getData();
	}

	@Override
	public void onViewAnimationStart(ViewAnimator animation, View view, Animator animator) {
		try {
			// Only the title's animation start fades in the cover; the NullPointerException is
			// swallowed so a callback after onDestroy cleared the fields does nothing.
			if(title.equals(view))
				ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f).start();
		}
		catch (NullPointerException e) {}
	}

	@Override
	public void onViewAnimationEnd(ViewAnimator animation, View view, Animator animator) {

	}

	@Override
	public void onViewAnimationCancel(ViewAnimator animation, Animator animator) {

	}

	@Override
	public void onViewAnimationRepeat(ViewAnimator animation, Animator animator) {

	}
	
	final void onHeaderScrolled(){
		// 抓正在轉動的Header
		View mHeaderView = recyclerView.findViewWithTag("header");
		// 基準點 0 - 1(1全消失)
		float base;
		// A header row that is not attached (scrolled off) counts as fully hidden, base 1.
		if(mHeaderView != null){
			// Header滑動距離/ Header高度
			base =  ((float)-mHeaderView.getTop() / (float)mHeaderView.getHeight());
		}
		else
			base = 1f;
		// Header完全顯示時才能下拉更新
		if(base == 0f)
			swipeRefreshLayout.setEnabled(true);
		else
			swipeRefreshLayout.setEnabled(false);
		// 控制專輯封面
		if (base == 1f)
			imageView.setAlpha(0f);
		else
			imageView.setAlpha(1f);
		setActionBarAlpha(base);
		// IntEvaluator interpolates from the 3:2 height down to the action bar height, e.g. base
		// 0.5 with width 1080 and bar 168 gives 720 + 0.5 * (168 - 720) = 444.
		imageView.setHeight(mIntEvaluator.evaluate(base, (displayMetrics.widthPixels * 2) / 3, actionBarHeight));
		// 控制標題 base 0.73 - 1 ~ base 0 - 1
		if (base > 0.73) {
			// Maps base 0.73..1 onto 0..1, since * 10 / 2.7 equals dividing by 0.27; base 1 gives
			// full opacity.
			setActionBarTitleAlpha((float) ((base - 0.73) * 10 / 2.7));
		} else
			setActionBarTitleAlpha(0f);
		// 控制副標題與主標題 base 0.5 - 0.75 ~ base 1 - 0
		float layoutAlpha;
		// Title and subtitle stay opaque up to base 0.5, then fade linearly to 0 at 0.75, e.g.
		// base 0.6 gives 1 - 0.1 * 4 = 0.6.
		if (base > 0.5) {
			if (base > 0.75)
				layoutAlpha = 0f;
			else
				layoutAlpha = (float) (1 - (base - 0.5f) * 10 / 2.5);
		} else
			layoutAlpha = 1f;
		title.setAlpha(layoutAlpha);
		subTitle.setAlpha(layoutAlpha);
	}

	@Override
	protected void getData() {
		if(categoryItem != null){
			// An earlier request still running is cancelled so two responses cannot both fill the
			// adapter.
			if (dataManager != null)
				dataManager.cancel();
			dataManager = new DataManager(getActivity());
			try{
				dataManager.setProgressBarId(getProgressBar().getId());
			}catch(NullPointerException e){}
			try{
				// A pull-to-refresh forces a fresh fetch instead of cached data.
				dataManager.setForceRefresh(swipeRefreshLayout.isRefreshing());
			}catch(NullPointerException e){}
			dataManager.setCallback(new DataCallback() {

				@Override
				public void onMissConnect() {
					Toast.makeText(getMainActivity(), R.string.sorry_network_offline, Toast.LENGTH_LONG).show();
					swipeRefreshLayout.setRefreshing(false);
					// Clearing the field means the next getData will not cancel a finished
					// manager.
					dataManager = null;
				}

				@Override
				public void onGetData(boolean notModified, Object object) {
					try {
						JSONObject jsonObject = DataManager.toJSONObject(object);
						String jsonString = jsonObject.getJSONArray("data").toString();
						final Gson gson = new Gson();
						// Only the "data" array is parsed; on a JSONException the adapter keeps
						// its current albums but the spinner still stops.
						AlbumList[] albumList = gson.fromJson(jsonString, AlbumList[].class);
						listAdapter.setAlbumList(albumList);
					} catch (JSONException e) {}
					swipeRefreshLayout.setRefreshing(false);
					dataManager = null;
				}
			});
			// Requests the category's albums sorted by name.
			dataManager.execute("http://music.example/api/v2/category/new/" + categoryItem.getId() + "?sort=name");
		}
	}

	@Override
	public String getName(Context context) {
		return categoryItem.getTitle();
	}

	@Override
	protected void initActionBar() {
		setActionBarTitle(getName(getMainActivity()));
		setActionBarMenuState(MaterialMenuDrawable.IconState.ARROW);
		// The scroll-driven state is reapplied only when the adapter holds more than one item;
		// otherwise the action bar and its title are fully transparent.
		if(listAdapter.getItemCount() > 1)
			onHeaderScrolled();
		else{
			setActionBarTitleAlpha(0f);
			setActionBarAlpha(0f);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		searchMenu.add(menu);
	}

	@Override
	public void update() {
		// Each visible row holds up to three add buttons, each tagged with its Favorite; the
		// lookup result arrives in a callback that sets the button's selected state.
		FavoriteDataBase dataBase = new FavoriteDataBase(getMainActivity());
		int childCount = recyclerView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			try{
				View view = recyclerView.getChildAt(i);
				final View addButton = view.findViewById(R.id.addButton);
				dataBase.isDataExist((Favorite) addButton.getTag(), new OnGetItemListener<Boolean>() {
	
					@Override
					public void onGetItem(Boolean isDataExist) {
						addButton.setSelected(isDataExist);
					}
				});
				final View addButton2 = view.findViewById(R.id.addButton2);
				dataBase.isDataExist((Favorite) addButton2.getTag(), new OnGetItemListener<Boolean>() {
					
					@Override
					public void onGetItem(Boolean isDataExist) {
						addButton2.setSelected(isDataExist);
					}
				});
				final View addButton3 = view.findViewById(R.id.addButton3);
				dataBase.isDataExist((Favorite) addButton3.getTag(), new OnGetItemListener<Boolean>() {
					
					@Override
					public void onGetItem(Boolean isDataExist) {
						addButton3.setSelected(isDataExist);
					}
				});
			}
			catch (NullPointerException e) {}
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops update() from running against the list after the fields below
		// are nulled.
		FavoriteDataBase.removeObserver(this);
		categoryItem = null;
		recyclerView = null;
		imageView = null;
		title = null;
		subTitle = null;
		layoutManager = null;
		listAdapter = null;
		mIntEvaluator = null;
		displayMetrics = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View view, Album item) {
		sendGAEven(getString(R.string.GA_event_singer_item_clicked), listAdapter.getAlbumListName(item), item.getName());
		// Uses the first cover image present in the clicked row, checking imageView1, then 2, then
		// 3, as the source view of the transition animation.
		View imageView = view.findViewById(R.id.imageView1);
		if(imageView == null)
			imageView = view.findViewById(R.id.imageView2);
		if(imageView == null)
			imageView = view.findViewById(R.id.imageView3);
		imageView.setTag(AnimationManager.getTagKey(), "album_imageView");
		AnimationManager.getInstance(getMainActivity()).setFromViews(new View[] { imageView });
		ArticleFragment fragment = new ArticleFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("article", new Article(item));
		int[] location = AnimationManager.getInstance(getMainActivity()).getLocation(view);
		// Moves the location to the centre of the clicked row, e.g. a 360x480 view at (0, 400)
		// gives (180, 640).
		location[0] += view.getWidth() / 2;
		location[1] += view.getHeight() / 2;
		bundle.putIntArray("location", location);
		fragment.setArguments(bundle);
		startNewFragment(fragment);
	}
}

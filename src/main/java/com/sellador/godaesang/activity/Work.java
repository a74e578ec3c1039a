/*
 * Runs the app's main browsing screen: a Today page with a sliding banner and three grids,
 * category tabs whose sub-lists load paged work lists, and a slide-in side menu. Loading goes
 * through mHandler on the main thread. A request message shows the progress dialog, stores a
 * command in mCMD and starts a thread running CommandRunnable, which calls ServiceAPI and posts
 * REQ_SUCCESS or REQ_FAIL back with the request code in arg1. On the first resume, the success
 * handler chains the category, banner and Today requests, then a push-token request when one is
 * flagged. mIsMenuOpend is set by the menu animations and gates every item and tab selection
 * handler, while mPageCurr and mPageTotal carry paging state between scroll events and the
 * work-list worker.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.ad.XADChina;
import com.sellador.godaesang.analytics.XAnalytics;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;
import com.sellador.godaesang.data.item.ItemCategory;
import com.sellador.godaesang.data.item.ItemObject;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.indcator.CirclePageIndicator;
import com.sellador.godaesang.push.XPushMessage;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.view.TodayGridView;
import com.sellador.godaesang.widget.AdapterBanner;
import com.sellador.godaesang.widget.AdapterCategory;
import com.sellador.godaesang.widget.AdapterListWork;
import com.sellador.godaesang.widget.AdapterSubstance;
import com.sellador.godaesang.widget.AdapterToday;
import com.sellador.godaesang.widget.XDialogCommon;

import java.util.ArrayList;

public class Work extends Activity {
	private static final String TAG = Work.class.getSimpleName();

	private long mClickTime;
	/**
	 * False until the first onResume, which uses it to start the load chain exactly once; later
	 * resumes refresh the menu's user area instead of reloading.
	 */
	private boolean mLoaded;
	private Resources mResources;
	private Toast mToast = null;
	/**
	 * Counts 500 ms ticks of FinishThread after the first back press. The thread resets it to 0
	 * after its seventh tick, and _closeToastFinsh sets it to 7 so the next tick ends the wait.
	 */
	public int mFinshCnt = 0;
	/**
	 * True while the back-press exit window is open. A second back press finishes the screen only
	 * when this is true and mFinshCnt has already passed 0.
	 */
	public boolean mFinishFlag=false;
	private FileFactory mFileFactory;
	private ImageFactory mImageFactory;

	private XAnalytics mXAnalytics;

	private ItemUser mItemUser;
	private ServiceAPI mServiceAPI;

	private ItemObject		mItemObject;
	private ItemCategory	mItemCategory;

	private RelativeLayout	mLayoutMain;
	private ListView		mListViewWork;
	private TextView		mTextWorkEmpty;

	private RelativeLayout mLayoutToday;
	private LinearLayout mLayoutWorkBody;

	private Animation mAnimOpenMenu;
	private Animation mAnimCloseMenu;

	private ImageButton	mButtonMenu;
	private ImageButton	mButtonMenuClose;

	private ImageButton	mButtonSearch;		//search widget
	private ImageView	mImgArrow;
	private LinearLayout	mLayoutMenu;

	private Button		mMenuTopHistory;
	private Button		mMenuTopSetting;
	private Button		mMenuTopSignin;
	private Button		mMenuSetting;
	private ImageView	mMenuUserIcon;
	private TextView	mMenuUserSigninOff;
	private LinearLayout	mMenuUserSigninOn;
	private TextView	mMenuUserName;
	private TextView	mMenuUserGold;
	private TextView	mMenuUserPoint;

	private Button		mMenuRecent;

	private LinearLayout	mLayoutRecent01;
	private ImageView	mImageViewCover01;
	private TextView	mTextViewTitle01;
	private TextView	mTextViewStatus01;
	private LinearLayout mLayoutRecent02;
	private ImageView	mImageViewCover02;
	private TextView	mTextViewTitle02;
	private TextView	mTextViewStatus02;
	private Button		mMenuBookmark;
	private Button		mMenuAlarm;
	private Button		mMenuNotice;
	private ImageView	mNoticeNew;
	private Button		mMenuFAQ;

	private HorizontalScrollView mScrollCategory;
	private LinearLayout	mContainerCategory;
	private AdapterCategory mCategoryAdapter;

	private ListView		mListViewSubstance;
	private AdapterSubstance mSubstanceAdapter;

	/**
	 * The list that the work adapter wraps and that the work-list worker passes to ServiceAPI; it
	 * is obtained from App in onCreate.
	 */
	private ArrayList<ItemWork>		mItemWorks;
	private AdapterListWork			mWorkListAdapter;

	/**
	 * Set only when the open animation ends and cleared only when the close animation ends, so
	 * during an animation it still holds the previous state.
	 */
	private boolean mIsMenuOpend;

	/**
	 * mPageCurr counts pages already loaded, and each request asks for page mPageCurr+1;
	 * mPageTotal is whatever the last request returned. With a total of 3, pages 1, 2 and 3 load,
	 * and _doOnScroll then stops because 3 > 3 is false.
	 */
	private int mPageTotal;		//전체 페이지수
	private int mPageCurr;		//현재 페이지

	/* for Banner */
	private ViewPager mViewPager;
	/**
	 * Filled by the banner worker, cleared at the start of each banner request, and wrapped by
	 * AdapterBanner and the slide runnable's size.
	 */
	private ArrayList<ItemWork> mItemBanners;
	private AdapterBanner mBannerAdapter;
	private CirclePageIndicator mIndicator;
	private LinearLayout mContainerAdView;
	private XADChina mXADChina;

	/* for Today */
	private TodayGridView mGridToday;
	private TodayGridView mGridRecommend;
	private TodayGridView mGridPopular;
	private TextView	mTextTodayEmpty;
	private TextView	mTextRecommendEmpty;
	private TextView	mTextPopularEmpty;
	private Button	mButtonTodayMore;
	private Button	mButtonRecommendMore;
	private Button	mButtonPopularMore;

	private AdapterToday mTodayAdapter;
	private AdapterToday mRecommendAdapter;
	private AdapterToday mPopularAdapter;
	private ArrayList<ItemWork> mItemTodays;
	private ArrayList<ItemWork> mItemRecommends;
	private ArrayList<ItemWork> mItemPopulars;
	/**
	 * Replaced by each createBannerSlide call. The slide runnable reposts itself through this
	 * field, so it uses whichever handler is current when it runs.
	 */
	private Handler mHandlerBanner;

	/**
	 * The worker keeps a single command slot. Each thread takes the command from it when the
	 * thread is created, so a later _setCommand or a result's reset cannot replace it.
	 */
	private final int CMD_NULL = 100;
	private int mCMD;
	private void _setCommand(int cmd) {
		mCMD = cmd;
	}
	private int _getCommand() {
		return mCMD;
	}
	private final int CMD_CATEGORY		= 101;
	/**
	 * Runs on a worker thread. It passes null for the week, finish, recommend and ranking entries,
	 * then asks ServiceAPI for the genres into mItemCategory. The boolean result picks
	 * REQ_SUCCESS, or REQ_FAIL with ServiceAPI's result code in arg2.
	 */
	private void _runCMD_CATEGORY() {
		mItemCategory.updateSubstance(ItemCategory.IDX_WEEK, null, null);
		mItemCategory.updateSubstance(ItemCategory.IDX_FINISH, null, null);
		mItemCategory.updateSubstance(ItemCategory.IDX_RECOMMEND, null, null);
		mItemCategory.updateSubstance(ItemCategory.IDX_RANKING, null, null);

		boolean _success = mServiceAPI.reqGET_GENRES(mItemCategory);
		if (_success == false) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_CATEGORY;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		}
		else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_CATEGORY;
			mHandler.sendMessage(_msg);
		}
	}

	private final int CMD_WORK_LIST = 201;
	/**
	 * Runs on a worker thread and picks the ServiceAPI call from the category index and the
	 * selected sub-item code; every call asks for page mPageCurr+1 into mItemWorks and returns the
	 * total page count. A sub-item code with no matching branch sets the total to 0. A category
	 * index outside the five cases leaves mPageTotal as the caller set it, which is 0 after any
	 * tab or sub-item change.
	 */
	private void _runCMD_WORK_LIST() {
		String _code;
		int _codeInt;

		switch (mItemCategory.getCategoryIdx()) {
		case ItemCategory.IDX_GENRE:
			_code = mItemCategory.getSubstanceCode();
			mPageTotal = mServiceAPI.reqGET_WORKS_GENRE(mItemWorks, _code, (mPageCurr+1), this);
			break;
		case ItemCategory.IDX_RECOMMEND:
			_codeInt = mItemCategory.getSubstanceCodeInt();
			if (ItemCategory.CODE_SERIES == _codeInt) {
				mPageTotal = mServiceAPI.reqGET_WORKS_SERIES(mItemWorks, (mPageCurr+1), "s", this);
			}
			else if (ItemCategory.CODE_FINISH == _codeInt) {
				mPageTotal = mServiceAPI.reqGET_WORKS_FINISH(mItemWorks, (mPageCurr+1), "s", this);
			}
			else {
				mPageTotal = 0;
			}
			break;
		case ItemCategory.IDX_WEEK:
			_code = mItemCategory.getSubstanceCode();
			// The week tab's code "8" goes to the recent-works request with "w", and every other
			// week code goes to the per-code week request.
			if (_code.equals("8")) {
				mPageTotal = mServiceAPI.reqGET_WORKS_RECENT(mItemWorks, (mPageCurr+1), "w", this);
			}
			else {
				mPageTotal = mServiceAPI.reqGET_WORKS_WEEK(mItemWorks, _code, (mPageCurr+1), this);
			}
			break;
		case ItemCategory.IDX_RANKING:
			_codeInt = mItemCategory.getSubstanceCodeInt();
			if (ItemCategory.CODE_SERIES == _codeInt) {
				mPageTotal = mServiceAPI.reqGET_WORKS_SERIES(mItemWorks, (mPageCurr+1), "r", this);
			}
			else if (ItemCategory.CODE_FINISH == _codeInt) {
				mPageTotal = mServiceAPI.reqGET_WORKS_FINISH(mItemWorks, (mPageCurr+1), "r", this);
			}
			else {
				mPageTotal = 0;
			}
			break;
		case ItemCategory.IDX_FINISH:
			_codeInt = mItemCategory.getSubstanceCodeInt();
			if (ItemCategory.CODE_RECOMMEND == _codeInt) {
				mPageTotal = mServiceAPI.reqGET_WORKS_RECOMMEND(mItemWorks, (mPageCurr+1), this);
			}
			else if (ItemCategory.CODE_SCORE == _codeInt) {
				mPageTotal = mServiceAPI.reqGET_WORKS_SCORE(mItemWorks, (mPageCurr+1), this);
			}
			else if (ItemCategory.CODE_RECENT == _codeInt) {
				mPageTotal = mServiceAPI.reqGET_WORKS_RECENT(mItemWorks, (mPageCurr+1), "c", this);
			}
			else {
				mPageTotal = 0;
			}
			break;
		}
		// A total of 0 or less counts as a failure, even on a later page. mPageCurr is then left
		// unchanged, and the stored total stops _doOnScroll from asking again.
		if (mPageTotal <= 0) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_WORK_LIST;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		}
		else {

			// Incremented here on the worker before the success message is posted, so by the time
			// the main thread handles success mPageCurr already includes the new page.
			mPageCurr++;

			// Analytics fire on the first page only. Callers reset mPageCurr to 0 on every tab or
			// sub-item change, so this runs once per selection.
			if (1 == mPageCurr) {
				mXAnalytics.onEventREQ_WORKS(this, mItemCategory);
			}

			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_WORK_LIST;
			mHandler.sendMessage(_msg);
		}
	}
	private final int CMD_FINISH = 301;
	private void _runCMD_FINISH() {
		// Deletes FileFactory's files on the worker thread. The success handler for REQ_FINISH
		// then calls finish(), so the files are gone before the screen closes.
		mFileFactory.delete();

		Message _msg = mHandler.obtainMessage();
		_msg.what = REQ_SUCCESS;
		_msg.arg1 = REQ_FINISH;
		mHandler.sendMessage(_msg);
	}

	private final int CMD_PUSH_TOKEN		= 401;
	private void _runCMD_PUSH_TOKEN() {
		// The push user id from XPushMessage is sent with the current ItemUser. A failure posts
		// REQ_FAIL, which the failure handler takes no action on.
		String _token = XPushMessage.getUserId(this);
		boolean _success = mServiceAPI.reqSET_PUSH_TOKEN(mItemUser, _token);
		if (_success == false) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_PUSH_TOKEN;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		}
		else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_PUSH_TOKEN;
			mHandler.sendMessage(_msg);
		}
	}
	private final int CMD_BANNER_LIST = 501;
	private void _runCMD_BANNER_LIST() {
		// Cleared first, so each request starts from an empty banner list instead of appending to
		// the previous one.
		mItemBanners.clear();
		int result = mServiceAPI.reqGET_WORKS_BANNER(mItemBanners, Work.this);
		if(result > 0){
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_BANNER_LIST;
			_msg.arg2 = mServiceAPI.getResultCode(); 
			mHandler.sendMessage(_msg);
		}else{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_BANNER_LIST;
			mHandler.sendMessage(_msg);
		}
	}
	private final int CMD_TODAY_LIST = 601;
	/**
	 * All three lists are cleared first, so a failed request leaves that grid empty rather than
	 * stale. The grids are unbound and the lists cleared on the main thread, ahead of the adds the
	 * parser posts there; the success binds the grids again.
	 */
	private void _runCMD_TODAY_LIST() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGridToday.setAdapter(null);
				mGridRecommend.setAdapter(null);
				mGridPopular.setAdapter(null);
				mItemTodays.clear();
				mItemRecommends.clear();
				mItemPopulars.clear();
			}
		});
		// The three requests run one after another on this worker, and only the last result, for
		// the popular list, decides between success and failure.
		mServiceAPI.reqGET_WORKS_TODAY(mItemTodays, "T", Work.this);
		mServiceAPI.reqGET_WORKS_TODAY(mItemRecommends, "R", Work.this);
		int result = mServiceAPI.reqGET_WORKS_TODAY(mItemPopulars, "P", Work.this);
		if(result > 0){
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_TODAY_LIST;
			_msg.arg2 = mServiceAPI.getResultCode(); 
			mHandler.sendMessage(_msg);
		}else{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_TODAY_LIST;
			mHandler.sendMessage(_msg);
		}
	}
	/**
	 * One Runnable per worker thread. It dispatches on the command that was in the slot when it
	 * was created on the main thread.
	 */
	private class CommandRunnable implements Runnable {
		private final int mCommand = _getCommand();
		@Override
		public void run() {
			// A command with no case, such as CMD_NULL, lets the thread end without posting any
			// result, which leaves the progress dialog showing.
			switch (mCommand) {
			case CMD_CATEGORY:		_runCMD_CATEGORY();		break;
			case CMD_WORK_LIST:		_runCMD_WORK_LIST();	break;
			case CMD_FINISH:		_runCMD_FINISH();		break;
			case CMD_PUSH_TOKEN:	_runCMD_PUSH_TOKEN();	break;
			case CMD_BANNER_LIST:	_runCMD_BANNER_LIST();	break;
			case CMD_TODAY_LIST:	_runCMD_TODAY_LIST();	break;
			}
		}
	}
	/**
	 * Each message code equals its command code, so one value identifies a request both in
	 * mHandler and in CommandRunnable.
	 */
	private final int REQ_CATEGORY	= CMD_CATEGORY;
	/**
	 * Each request handler follows the same order: show the dialog, set the slot, then construct
	 * the CommandRunnable, whose field initializer reads the slot. Swapping the last two steps
	 * would hand the thread the previous command.
	 */
	private void _handleREQ_CATEGORY() {
		if (mProgress != null) mProgress.show();

		// ItemCategory.getInstance() is fetched here on the main thread, before the worker fills
		// it with the genre response.
		mItemCategory = ItemCategory.getInstance();

		_setCommand(CMD_CATEGORY);
		Thread _thread = new Thread(new CommandRunnable());
		_thread.start();
	}
	private final int REQ_WORK_LIST		= CMD_WORK_LIST;
	private void _handleREQ_WORK_LIST() {
		if (mProgress != null) mProgress.show();

		_setCommand(CMD_WORK_LIST);
		Thread _thread = new Thread(new CommandRunnable());
		_thread.start();
	}
	private final int REQ_FINISH		= CMD_FINISH;
	private void _handleREQ_FINISH() {
		if (mProgress != null) mProgress.show();

		_setCommand(CMD_FINISH);
		Thread _thread = new Thread(new CommandRunnable());
		_thread.start();
	}
	private final int REQ_PUSH_TOKEN	= CMD_PUSH_TOKEN;
	private void _handleREQ_PUSH_TOKEN() {
		if (mProgress != null) mProgress.show();

		_setCommand(CMD_PUSH_TOKEN);
		Thread _thread = new Thread(new CommandRunnable());
		_thread.start();
	}
	private final int REQ_BANNER_LIST = 601;
	private void _handleREQ_BANNER_LIST() {
		if(mProgress != null) mProgress.show();

		_setCommand(CMD_BANNER_LIST);
		Thread _thread = new Thread(new CommandRunnable());
		_thread.start();
	}
	private final int REQ_TODAY_LIST = 701;
	private void _handleREQ_TODAY_LIST() {
		if (mProgress != null) mProgress.show();
		_setCommand(CMD_TODAY_LIST);
		Thread _thread = new Thread(new CommandRunnable());
		_thread.start();
	}
	private final int REQ_SUCCESS	= 901;
	/**
	 * Runs on the main thread for each successful worker, with req taken from arg1. It closes the
	 * dialog, clears the slot and shows the menu arrow while the user's indicator flag is set,
	 * then continues according to the request.
	 */
	private void _handleREQ_SUCCESS(int req) {
		if (mProgress != null) {
			mProgress.dismiss();
		}
		_setCommand(CMD_NULL);

		if (mItemUser.mIndicator){
			mImgArrow.setVisibility(View.VISIBLE);
		}
		
		switch (req) {
		case REQ_CATEGORY:
			mLoaded = true;
			// The menu's user area shows name, gold and points with the history and setting
			// buttons for a signed-in user, and otherwise the sign-in prompt and sign-in button;
			// onResume repeats the same switch.
			if (mItemUser.isSignin()) {
				mMenuUserSigninOff.setVisibility(View.GONE);
				mMenuUserSigninOn.setVisibility(View.VISIBLE);
				mMenuUserIcon.setImageResource(ItemUser.getUserIcon(mItemUser.mLevel));
				mMenuUserName.setText(mItemUser.mUName);
				mMenuUserGold.setText(""+mItemUser.mGold);
				mMenuUserPoint.setText(""+mItemUser.mPoint);
				mMenuTopHistory.setVisibility(View.VISIBLE);
				mMenuTopSetting.setVisibility(View.VISIBLE);
				mMenuTopSignin.setVisibility(View.GONE);
			}
			else {
				mMenuUserSigninOff.setVisibility(View.VISIBLE);
				mMenuUserSigninOn.setVisibility(View.GONE);
				mMenuUserIcon.setImageResource(ItemUser.getUserIcon(mItemUser.mLevel));
				mMenuTopHistory.setVisibility(View.GONE);
				mMenuTopSetting.setVisibility(View.GONE);
				mMenuTopSignin.setVisibility(View.VISIBLE);
			}
			// The category strip is hidden until the posted runnable has scrolled it by the
			// work_category_s dimension. Posting lets the strip lay out first, so the scroll has a
			// width to move within.
			mScrollCategory.setVisibility(View.INVISIBLE);
			mScrollCategory.post(new Runnable() {
				@Override
				public void run() {
					mScrollCategory.smoothScrollBy(
						getResources().getDimensionPixelSize(R.dimen.work_category_s), 0);
					mScrollCategory.setVisibility(View.VISIBLE);
				}});
			// After a category load the Today tab is selected, both in mItemCategory and in the
			// new AdapterCategory built over mContainerCategory.
			mItemCategory.setCategoryIdx(ItemCategory.IDX_TODAY);
			mCategoryAdapter = new AdapterCategory(this, mContainerCategory);
			mCategoryAdapter.setMenu(mItemCategory.getCategorys(), ItemCategory.IDX_TODAY);
			mCategoryAdapter.setOnActionListener(mOnCategoryActionListener);
			
			mLayoutMenu.setVisibility(View.VISIBLE);
			
			// Adapters from an earlier load are stopped and dropped, so the banner and Today
			// success handlers build new ones over the refreshed lists.
			if(mBannerAdapter != null){
				mBannerAdapter.notifyDataSetChanged();				
				mBannerAdapter.stopWorkLoader();
				mBannerAdapter = null;
			}
			if(mTodayAdapter != null){
				mTodayAdapter.stopWorkLoader();
				mTodayAdapter = null;
			}
			if(mRecommendAdapter != null){
				mRecommendAdapter.stopWorkLoader();
				mRecommendAdapter = null;
			}
			if(mPopularAdapter != null){
				mPopularAdapter.stopWorkLoader();
				mPopularAdapter = null;
			}
			// Paging is reset before the chain continues with the banner request; the banner
			// success then requests the Today lists.
			mPageTotal = 0;
			mPageCurr = 0;
			mHandler.sendEmptyMessage(REQ_BANNER_LIST);
			
			break;
		case REQ_WORK_LIST:
			mListViewWork.setVisibility(View.VISIBLE);
			mTextWorkEmpty.setVisibility(View.GONE);

			// The work adapter is created on the first page of a selection, because tab and
			// sub-item changes drop it. On later pages it is only notified, since it wraps the
			// same mItemWorks list the worker filled.
			if (mWorkListAdapter == null) {
				mWorkListAdapter = new AdapterListWork(this, mItemWorks);
				mWorkListAdapter.setOnActionListener(mOnWorkListActionListener);
				mListViewWork.setAdapter(mWorkListAdapter);
				mWorkListAdapter.notifyDataSetInvalidated();
			}
			else {
				mWorkListAdapter.notifyDataSetChanged();
			}
			// The adapter's loader is started after every page, including the first one, so items
			// added by the latest page get loaded.
			mWorkListAdapter.startWorkLoader();
			break;
		case REQ_FINISH:
			finish();
			break;
		case REQ_BANNER_LIST: 
			// The banner adapter is created and bound to the pager only when a category load or
			// tab change has dropped it. Otherwise the existing one is notified of the refilled
			// list.
			if(mBannerAdapter == null){
				mBannerAdapter = new AdapterBanner(Work.this, mItemBanners);
				mBannerAdapter.notifyDataSetChanged();
				mViewPager.setAdapter(mBannerAdapter);
				mBannerAdapter.setOnActionListener(mOnBannerListActionListener);
			}else{
				mBannerAdapter.notifyDataSetChanged();
			}
			mBannerAdapter.startWorkLoader();
			// The Today request is sent only after the banner success, so the two workers never
			// run at the same time in this chain.
			mHandler.sendEmptyMessage(REQ_TODAY_LIST);
			break;
		case REQ_TODAY_LIST:
			mTextTodayEmpty.setVisibility(View.GONE);
			mGridToday.setVisibility(View.VISIBLE);
			// Adapters survive until a category switch drops them. They are bound each time
			// anyway, because the reload unbinds the grids.
			if (mTodayAdapter == null) {
				mTodayAdapter = new AdapterToday(Work.this, mItemTodays);
				mTodayAdapter.setOnActionListener(mOnTodayListActionListener);
			}
			mGridToday.setAdapter(mTodayAdapter);
			mTodayAdapter.notifyDataSetChanged();
			mTodayAdapter.startWorkLoader();
			
			mTextRecommendEmpty.setVisibility(View.GONE);
			mGridRecommend.setVisibility(View.VISIBLE);
			if(mRecommendAdapter == null){
				mRecommendAdapter = new AdapterToday(Work.this, mItemRecommends);
				mRecommendAdapter.setOnActionListener(mOnRecommendListActionListener);
			}
			mGridRecommend.setAdapter(mRecommendAdapter);
			mRecommendAdapter.notifyDataSetChanged();
			mRecommendAdapter.startWorkLoader();
			
			mTextPopularEmpty.setVisibility(View.GONE);
			mGridPopular.setVisibility(View.VISIBLE);
			if (mPopularAdapter == null) {
				mPopularAdapter = new AdapterToday(Work.this, mItemPopulars);
				mPopularAdapter.setOnActionListener(mOnPopularListActionListener);
			}
			mGridPopular.setAdapter(mPopularAdapter);
			mPopularAdapter.notifyDataSetChanged();
			mPopularAdapter.startWorkLoader();
			
			// The token is sent only for a signed-in user and only once XPushMessage flags an
			// update.
			if (mItemUser.isSignin() && XPushMessage.updateToken == true) {
				XPushMessage.updateToken = false;
				mHandler.sendEmptyMessage(REQ_PUSH_TOKEN);
			}
			break;
		}
	}
	private final int REQ_FAIL		= 902;
	private void _handleREQ_FAIL(int req, int err) {
		if (mProgress != null) mProgress.dismiss();
		_setCommand(CMD_NULL);
		switch (req) {
		// Only the work list shows a failure state, and only while no page is loaded; a later
		// page that fails leaves the loaded pages shown. A failed banner request also ends the
		// chain, so the Today lists are never requested.
		case REQ_WORK_LIST:
			if (0 == mPageCurr) {
				mListViewWork.setVisibility(View.GONE);
				mTextWorkEmpty.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQ_CATEGORY:			_handleREQ_CATEGORY();		break;
			case REQ_WORK_LIST:			_handleREQ_WORK_LIST();		break;
			case REQ_FINISH:			_handleREQ_FINISH();		break;
			case REQ_PUSH_TOKEN:		_handleREQ_PUSH_TOKEN();	break;
			case REQ_SUCCESS:			_handleREQ_SUCCESS(msg.arg1);		break;
			case REQ_FAIL:				_handleREQ_FAIL(msg.arg1, msg.arg2);break;
			case REQ_BANNER_LIST:		_handleREQ_BANNER_LIST(); break;
			case REQ_TODAY_LIST:		_handleREQ_TODAY_LIST(); break;
			}
		}
	};

	/**
	 * Requests the next page only while fewer pages are loaded than the last reported total. After
	 * a failed page, the worker has stored a total of 0 or less, so scrolling to the end asks for
	 * nothing more.
	 */
	private void _doOnScroll() {
		if (mPageTotal > mPageCurr) {
			AppLog.i(TAG, "_doOnScroll() - ("+ mPageTotal +", "+ mPageCurr +")");
			mHandler.sendEmptyMessage(REQ_WORK_LIST);
		}
	}


	/* for Banner */
	public void startBanner(){
		// Called from the banner adapter's completion callback, and does nothing while the list is
		// empty. It rebinds the adapter, attaches the indicator, builds a new slide for the
		// current banner count and posts its first advance after ANIM_VIEWPAGER_DELAY.
		if(!mItemBanners.isEmpty()){
			// The running slide has to be removed before createBannerSlide() replaces mHandlerBanner and
			// mAnimateViewPager. After that the old callback could no longer be removed.
			if(mHandlerBanner != null && mStopSliding == false){
				mStopSliding = true;
				mHandlerBanner.removeCallbacks(mAnimateViewPager);
			}
			if(mBannerAdapter == null){
				mBannerAdapter = new AdapterBanner(this, mItemBanners);
			}
			mViewPager.setAdapter(mBannerAdapter);
			mBannerAdapter.notifyDataSetChanged();
			mStopSliding = false;
			mIndicator.setViewPager(mViewPager);
			mIndicator.notifyDataSetChanged();
			createBannerSlide(mItemBanners.size());
			mHandlerBanner.postDelayed(mAnimateViewPager, ANIM_VIEWPAGER_DELAY);
		}
	}
	private static final long ANIM_VIEWPAGER_DELAY = 3000;
	/**
	 * Only builds a new Handler and runnable; the caller posts it. While mStopSliding is false,
	 * the runnable advances one page and reposts itself every ANIM_VIEWPAGER_DELAY. With size 5 it
	 * moves 0→1→2→3→4, then from 4 calls setCurrentItem(0). The size is captured when the slide is
	 * built, so the slide is rebuilt each time the banners restart.
	 */
	public void createBannerSlide(final int size){

		mHandlerBanner = new Handler();
		mAnimateViewPager = new Runnable() {
			@Override
			public void run() {
				if(!mStopSliding){
					if(mViewPager.getCurrentItem() == size - 1){
						mViewPager.setCurrentItem(0);
					}else{
						mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
					}
					mHandlerBanner.postDelayed(mAnimateViewPager, ANIM_VIEWPAGER_DELAY);
				}
			}
		};

	}
	/**
	 * After a touch, the first advance waits this longer delay. The runnable then reposts with
	 * ANIM_VIEWPAGER_DELAY, so later advances come every 3000 ms again.
	 */
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 4000;
	private Runnable mAnimateViewPager;
	/**
	 * Checked by the slide runnable on each tick. Setting it to true without removing the callback
	 * still ends the slide at its next tick, because that tick does not repost.
	 */
	boolean mStopSliding = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work);

		mClickTime	= System.currentTimeMillis();
		mLoaded		= false;
		mItemUser	= ItemUser.getInstance();
		mServiceAPI	= ServiceAPI.getInstance();
		mItemObject = App.readItemObject();

		mFileFactory	= FileFactory.getInstance();
		mImageFactory	= ImageFactory.getInstance();

		mXAnalytics		= XAnalytics.getInstance();

		mResources		= getResources();

		mLayoutMain = (RelativeLayout)findViewById(R.id.work_main);
		mButtonMenu	= (ImageButton)findViewById(R.id.btn_work_menu);
		mButtonMenu.setOnClickListener(mOnClickListener);
		mButtonSearch = (ImageButton)findViewById(R.id.btn_work_search);
		mButtonSearch.setOnClickListener(mOnClickListener);
		mImgArrow = (ImageView)findViewById(R.id.img_arrow_menu);
		mImgArrow.setVisibility(View.GONE);
		
		mItemCategory	= null;
		mCategoryAdapter = null;
		mScrollCategory = (HorizontalScrollView)findViewById(R.id.scroll_category);
		mContainerCategory = (LinearLayout)findViewById(R.id.layout_category);

		mSubstanceAdapter = null;
		mListViewSubstance = (ListView)findViewById(R.id.list_substance);
		mListViewSubstance.setVisibility(View.VISIBLE);

		// The data lists come from App. The adapters built later wrap these same list objects, and
		// the workers fill them through ServiceAPI.
		mItemWorks		= App.getItemWorks();
		mItemBanners	= App.getItemBanners();
		mItemTodays		= App.getItemTodays();
		mItemRecommends	= App.getItemRecommends();
		mItemPopulars	= App.getItemPopulars();
		mWorkListAdapter	= null;
		mPageTotal		= 0;
		mPageCurr		= 0;
		mListViewWork	= (ListView)findViewById(R.id.list_work);
		mListViewWork.setOnScrollListener(mOnScrollListener);
		mListViewWork.setVisibility(View.GONE);
		mTextWorkEmpty	= (TextView)findViewById(R.id.txt_work_empty);
		mTextWorkEmpty.setVisibility(View.VISIBLE);
		
		mLayoutMenu		= (LinearLayout)findViewById(R.id.work_menu);
		mLayoutWorkBody = (LinearLayout)findViewById(R.id.work_body);
		
		mLayoutToday	= (RelativeLayout)findViewById(R.id.layout_today_body);

		mMenuSetting	= (Button)mLayoutMenu.findViewById(R.id.btn_menu_setting);
		mMenuSetting.setOnClickListener(mOnClickListener);
		mMenuUserIcon	= (ImageView)findViewById(R.id.img_menu_user_grade);
		mMenuUserSigninOff	= (TextView)findViewById(R.id.txt_menu_login);
		mMenuUserSigninOn	= (LinearLayout)findViewById(R.id.layout_menu_user);
		mMenuUserName	= (TextView)findViewById(R.id.txt_menu_user_name);
		mMenuUserGold	= (TextView)findViewById(R.id.txt_menu_user_gold);
		mMenuUserPoint	= (TextView)findViewById(R.id.txt_menu_user_point);
		mMenuTopHistory	= (Button)mLayoutMenu.findViewById(R.id.btn_menu_top_history);
		mMenuTopHistory.setOnClickListener(mOnClickListener);
		mMenuTopSetting	= (Button)mLayoutMenu.findViewById(R.id.btn_menu_top_setting);
		mMenuTopSetting.setOnClickListener(mOnClickListener);
		mMenuTopSignin	= (Button)mLayoutMenu.findViewById(R.id.btn_menu_top_signin);
		mMenuTopSignin.setOnClickListener(mOnClickListener);

		mMenuRecent		= (Button)mLayoutMenu.findViewById(R.id.btn_menu_recent);
		mMenuRecent.setOnClickListener(mOnClickListener);
		mLayoutRecent01	= (LinearLayout)mLayoutMenu.findViewById(R.id.layout_menu_recent_work_01);
		mLayoutRecent01.setOnClickListener(mOnClickListener);
		mImageViewCover01 = (ImageView)mLayoutMenu.findViewById(R.id.img_menu_work_cover_01);
		mTextViewTitle01 = (TextView)mLayoutMenu.findViewById(R.id.txt_menu_work_title_01);
		mTextViewStatus01 = (TextView)mLayoutMenu.findViewById(R.id.txt_work_work_status_01);
		mLayoutRecent02	= (LinearLayout)mLayoutMenu.findViewById(R.id.layout_menu_recent_work_02);
		mLayoutRecent02.setOnClickListener(mOnClickListener);
		mImageViewCover02 = (ImageView)mLayoutMenu.findViewById(R.id.img_menu_work_cover_02);
		mTextViewTitle02 = (TextView)mLayoutMenu.findViewById(R.id.txt_menu_work_title_02);
		mTextViewStatus02 = (TextView)mLayoutMenu.findViewById(R.id.txt_work_work_status_02);
		mMenuBookmark	= (Button)mLayoutMenu.findViewById(R.id.btn_menu_bookmark);
		mMenuBookmark.setOnClickListener(mOnClickListener);
		mMenuAlarm		= (Button)mLayoutMenu.findViewById(R.id.btn_menu_alarm);
		mMenuAlarm.setOnClickListener(mOnClickListener);
		mMenuNotice		= (Button)mLayoutMenu.findViewById(R.id.btn_menu_notice);
		mMenuNotice.setOnClickListener(mOnClickListener);
		
		mNoticeNew		= (ImageView)mLayoutMenu.findViewById(R.id.img_menu_notice_new);
		// The new-notice badge is hidden when ItemUser reports no notices, checked once here at
		// creation.
		if (mItemUser.mCountNotice <= 0) {
			mNoticeNew.setVisibility(View.INVISIBLE);
		}
		
		mMenuFAQ		= (Button)mLayoutMenu.findViewById(R.id.btn_menu_faq);
		mMenuFAQ.setOnClickListener(mOnClickListener);
		mIsMenuOpend	= false;
		mButtonMenuClose= (ImageButton)findViewById(R.id.btn_work_menu_close);
		mButtonMenuClose.setOnClickListener(mOnClickListener);
		mButtonMenuClose.setVisibility(View.INVISIBLE);
		mAnimOpenMenu	= AnimationUtils.loadAnimation(this, R.anim.work_menu_open);
		mAnimOpenMenu.setAnimationListener(mAnimationOpenListener);
		mAnimCloseMenu	= AnimationUtils.loadAnimation(this, R.anim.work_menu_close);
		mAnimCloseMenu.setAnimationListener(mAnimationCloseListener);

		mContainerAdView	= (LinearLayout)findViewById(R.id.container_adview);
		mXADChina	= new XADChina(this, mContainerAdView);
		
		/* for Banner */
		mBannerAdapter		= null;

		/* for Today */
		mTodayAdapter		= null;		
		mGridToday	= (TodayGridView)findViewById(R.id.gridToday);
		mGridRecommend = (TodayGridView)findViewById(R.id.recommend_gridView);
		mGridPopular	= (TodayGridView)findViewById(R.id.popular_gridView);
		mTextTodayEmpty = (TextView)findViewById(R.id.txt_today_empty);
		mTextTodayEmpty.setVisibility(View.VISIBLE);
		mTextRecommendEmpty = (TextView)findViewById(R.id.txt_recommend_empty);
		mTextRecommendEmpty.setVisibility(View.VISIBLE);
		mTextPopularEmpty = (TextView)findViewById(R.id.txt_popular_empty);
		mTextPopularEmpty.setVisibility(View.VISIBLE);
		mButtonTodayMore = (Button)findViewById(R.id.today_more);
		mButtonTodayMore.setOnClickListener(mOnClickListener);
		mButtonRecommendMore = (Button)findViewById(R.id.recommend_more);
		mButtonRecommendMore.setOnClickListener(mOnClickListener);
		mButtonPopularMore = (Button)findViewById(R.id.popular_more);
		mButtonPopularMore.setOnClickListener(mOnClickListener);
		mGridToday.setExpanded(true);
		mGridRecommend.setExpanded(true);
		mGridPopular.setExpanded(true);

		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		// Disallowing the parent's intercept keeps horizontal drags on the pager. A drag stops the
		// slide; lifting the finger builds a new slide whose first advance waits
		// ANIM_VIEWPAGER_DELAY_USER_VIEW. Returning false still lets the pager handle the touch
		// itself.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch(event.getAction()){
				case MotionEvent.ACTION_MOVE:
					if(mHandlerBanner != null && mStopSliding == false){
						mStopSliding = true;
						mHandlerBanner.removeCallbacks(mAnimateViewPager);
					}
					break;
				case MotionEvent.ACTION_UP:
					if(mItemBanners == null || mItemBanners.size() == 0){
						break;
					}
					// A tap without a drag leaves the running slide posted, so it is removed before
					// createBannerSlide() replaces it.
					if(mHandlerBanner != null && mStopSliding == false){
						mHandlerBanner.removeCallbacks(mAnimateViewPager);
					}
					mStopSliding = false;
					createBannerSlide(mItemBanners.size());
					mHandlerBanner.postDelayed(mAnimateViewPager, ANIM_VIEWPAGER_DELAY_USER_VIEW);
					break;
				}
				return false;
			}
		});
		mLayoutWorkBody.setVisibility(View.GONE);
		
		// The slot starts at CMD_NULL, which has no case in CommandRunnable.
		mCMD = CMD_NULL;

		// Made non-cancelable, so the spinner stays up until a result handler or onDestroy
		// dismisses it.
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (!mLoaded) {
			mLoaded	= true;
			mHandler.sendEmptyMessage(REQ_CATEGORY);
		}
		else {
			if (mItemUser.isSignin()) {
				mMenuUserSigninOff.setVisibility(View.GONE);
				mMenuUserSigninOn.setVisibility(View.VISIBLE);
				mMenuUserIcon.setImageResource(ItemUser.getUserIcon(mItemUser.mLevel));
				mMenuUserName.setText(mItemUser.mUName);
				mMenuUserGold.setText(""+mItemUser.mGold);
				mMenuUserPoint.setText(""+mItemUser.mPoint);
				mMenuTopHistory.setVisibility(View.VISIBLE);
				mMenuTopSetting.setVisibility(View.VISIBLE);
				mMenuTopSignin.setVisibility(View.GONE);
			}
			else {
				mMenuUserSigninOff.setVisibility(View.VISIBLE);
				mMenuUserSigninOn.setVisibility(View.GONE);
				mMenuUserIcon.setImageResource(ItemUser.getUserIcon(mItemUser.mLevel));
				mMenuTopHistory.setVisibility(View.GONE);
				mMenuTopSetting.setVisibility(View.GONE);
				mMenuTopSignin.setVisibility(View.VISIBLE);
			}

			if (mIsMenuOpend) {
				mLayoutMain.startAnimation(mAnimOpenMenu);
			}
		}
		mXAnalytics.onResume(this, TAG);
		mXADChina.start();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	protected void onPause() {
		// Closing the exit toast here ends a pending exit window, because _closeToastFinsh pushes
		// mFinshCnt past the thread's limit.
		mXAnalytics.onPause(this, TAG);
		mXADChina.stop();
		if (mToast != null) {
			_closeToastFinsh();
		}
		super.onPause();
	}

	/**
	 * Stops every image loader and the banner slide before the views go away. Pending requests
	 * are dropped and the progress dialog closed; a worker that answers later finds no dialog to
	 * show.
	 */
	@Override
	protected void onDestroy() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
		if(mWorkListAdapter != null){
			mWorkListAdapter.stopWorkLoader();
			mWorkListAdapter = null;
		}
		if(mBannerAdapter != null){
			mBannerAdapter.stopWorkLoader();
			mBannerAdapter = null;
		}
		// The flag is set along with removing the callback, so a slide tick that is already
		// running ends without reposting.
		if(mHandlerBanner != null && mStopSliding == false){
			mStopSliding = true;
			mHandlerBanner.removeCallbacks(mAnimateViewPager);
		}
		if(mTodayAdapter != null){
			mTodayAdapter.stopWorkLoader();
			mTodayAdapter = null;
		}
		if(mRecommendAdapter != null){
			mRecommendAdapter.stopWorkLoader();
			mRecommendAdapter = null;
		}
		if(mPopularAdapter != null){
			mPopularAdapter.stopWorkLoader();
			mPopularAdapter = null;
		}
		super.onDestroy();

	}
	@Override
	public void onBackPressed() {
		if (mIsMenuOpend) {
			_onClick_WORK_MENU_CLOSE();
		}
		else {
			_showToastFinish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Fills the menu's two recent slots from the end of mItemObject's recent list: slot 01 gets
	 * the last element and slot 02 the one before it. With 5 entries, slot 01 shows index 4 and
	 * slot 02 index 3; with 1 entry only slot 01 shows index 0; with none both slots are hidden. A
	 * cover comes from FileFactory's stored file when it exists, otherwise from the img_cover
	 * resource.
	 */
	private void _updateLayoutMenu() {
		ArrayList<ItemWork>	_recents= mItemObject.getRecents();
		ItemWork			_work	= null;
		String				_fileName;
		String				_filePath;
		Drawable			_drawable;

		int	_size = _recents.size();
		if (_size <= 0) {
			mLayoutRecent01.setVisibility(View.GONE);
			mLayoutRecent02.setVisibility(View.GONE);
		}
		else if (1 == _size) {
			mLayoutRecent01.setVisibility(View.VISIBLE);
			_work		= _recents.get(0);
			_fileName	= _work.mItemCover.getFileName();
			_filePath	= mFileFactory.getFilePath(_work.mWID, _fileName);
			if (mFileFactory.isFile(_work.mWID, _fileName)) {
				_drawable = mImageFactory.loadDrawable(_filePath);
				mImageViewCover01.setImageDrawable(_drawable);
			}
			else {
				mImageViewCover01.setImageResource(R.drawable.img_cover);
			}
			mTextViewTitle01.setText(_work.getTitle());
			if (_work.mFinished) {
				// The status string is chosen by the work's finished flag, and both variants are
				// formatted with its volume count.
				mTextViewStatus01.setText(mResources.getString(R.string.work_finish_true,_work.mVolumeCount));
			}
			else {
				mTextViewStatus01.setText(mResources.getString(R.string.work_finish_false,_work.mVolumeCount));
			}
			mLayoutRecent02.setVisibility(View.GONE);
		}
		else {
			mLayoutRecent01.setVisibility(View.VISIBLE);
			_work		= _recents.get(_size-1);
			_fileName	= _work.mItemCover.getFileName();
			_filePath	= mFileFactory.getFilePath(_work.mWID, _fileName);
			if (mFileFactory.isFile(_work.mWID, _fileName)) {
				_drawable = mImageFactory.loadDrawable(_filePath);
				mImageViewCover01.setImageDrawable(_drawable);
			}
			else {
				mImageViewCover01.setImageResource(R.drawable.img_cover);
			}
			mTextViewTitle01.setText(_work.getTitle());
			if (_work.mFinished) {
				mTextViewStatus01.setText(mResources.getString(R.string.work_finish_true,_work.mVolumeCount));
			}
			else {
				mTextViewStatus01.setText(mResources.getString(R.string.work_finish_false,_work.mVolumeCount));
			}

			mLayoutRecent02.setVisibility(View.VISIBLE);
			_work		= _recents.get(_size-2);
			_fileName	= _work.mItemCover.getFileName();
			_filePath	= mFileFactory.getFilePath(_work.mWID, _fileName);
			if (mFileFactory.isFile(_work.mWID, _fileName)) {
				_drawable = mImageFactory.loadDrawable(_filePath);
				mImageViewCover02.setImageDrawable(_drawable);
			}
			else {
				mImageViewCover02.setImageResource(R.drawable.img_cover);
			}
			mTextViewTitle02.setText(_work.getTitle());
			if (_work.mFinished) {
				mTextViewStatus02.setText(mResources.getString(R.string.work_finish_true,_work.mVolumeCount));
			}
			else {
				mTextViewStatus02.setText(mResources.getString(R.string.work_finish_false,_work.mVolumeCount));
			}
		}
	}

	private void _showDialogSignin() {
		String _title	= mResources.getString(R.string.dialog_title_notice);
		String _message	= mResources.getString(R.string.dialog_message_signin);
		// Only the positive button opens the sign-in screen; the negative and neutral buttons just
		// dismiss the dialog.
		XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					_dialog.dismiss();
					Intent _intent = new Intent("com.sellador.godaesang.action.SIGNIN");
					startActivity(_intent);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					_dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					_dialog.dismiss();
					break;
				}
			}
		});
	}
	private void _showDialogFinish() {
		String _title	= "";
		String _message	= mResources.getString(R.string.dialog_app_close);
		// Confirming sends REQ_FINISH, the same request that a second back press sends inside the
		// exit window.
		XDialogCommon.show(this, XDialogCommon.TYPE_ALERT, _title, _message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					_dialog.dismiss();
					mHandler.sendEmptyMessage(REQ_FINISH);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					_dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					_dialog.dismiss();
					break;
				}
			}
		});
	}
	/**
	 * Implements the two-press exit. The first press shows the toast, opens the window and starts
	 * FinishThread, which ticks every 500 ms. A later press while mFinshCnt is above 0 closes the
	 * toast and sends REQ_FINISH. A press within the first 500 ms, while the count is still 0,
	 * matches neither branch. After seven ticks, about 3.5 seconds, the thread resets both fields
	 * and the next press starts over.
	 */
	private void _showToastFinish(){
		if(mToast == null){
			mToast = Toast.makeText(this, getResources().getString(R.string.toast_finish),
			Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.BOTTOM, 0, 20);
		}		
		if((mFinshCnt == 0) && (!mFinishFlag)){
			mToast.show();
			mFinishFlag = true; 
			FinishThread finishThread = new FinishThread();
			finishThread.start();
		}
		if((mFinshCnt > 0) && (mFinishFlag)){
			_closeToastFinsh();

			// _handleREQ_FINISH deletes files through FileFactory before finish().
			mHandler.sendEmptyMessage(REQ_FINISH);	
		}
		
	}

	/**
	 * Setting 7 makes the thread's next tick reach 8, which is above 6, so FinishThread resets the
	 * count and the flag and exits its loop. mToast is always created before mFinishFlag is first
	 * set, so it exists whenever this branch runs.
	 */
	private void _closeToastFinsh(){
		if(mFinishFlag){
			mToast.cancel();
			mFinshCnt = 7;
		}
	}
	/**
	 * Runs off the main thread and writes mFinshCnt and mFinishFlag, which back-press handling
	 * reads on the main thread. The loop ends through the count limit.
	 */
	class FinishThread extends  Thread { 
		
		boolean isPlay = true;
		 
		public void setISPlay(boolean Play){
			isPlay = Play;
		}
		
		@Override
		public void run(){
		
			super.run();
			
			while(isPlay){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mFinshCnt++;
				if(mFinshCnt > 6){
					mFinshCnt = 0;
					mFinishFlag=false;
					break;
				}
			}
		 
		}
	
	}

	/* onClickListener */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes each click by view id. The three "more" buttons, the header buttons, the menu
			// buttons and both recent slots all share this one listener.
			int _id = v.getId();
			switch (_id) {
			case R.id.today_more:		_doClick_Today_More(); break;
			case R.id.recommend_more:	_doClick_Recommend_More(); break;
			case R.id.popular_more:		_doClick_Popular_More(); break;
			case R.id.btn_work_menu_close:		_onClick_WORK_MENU_CLOSE();		break;
			case R.id.btn_work_menu:			_onClick_WORK_MENU();			break;
			case R.id.btn_work_search:			_onClick_WORK_SEARCH();			break;
			case R.id.btn_menu_setting:			_onClick_MENU_SETTING();		break;
			case R.id.btn_menu_top_history:		_onClick_MENU_TOP_HISTORY();	break;
			case R.id.btn_menu_top_setting:		_onClick_MENU_TOP_SETTING();	break;
			case R.id.btn_menu_top_signin:		_onClick_MENU_TOP_SIGNIN();		break;
			case R.id.btn_menu_recent:			_onClick_MENU_RECENT();			break;
			case R.id.layout_menu_recent_work_01:	_doClick_RECENT_WORK(0);	break;
			case R.id.layout_menu_recent_work_02:	_doClick_RECENT_WORK(1);	break;
			case R.id.btn_menu_bookmark:		_onClick_MENU_BOOKMARK();		break;
			case R.id.btn_menu_alarm:			_onClick_MENU_ALARM();			break;
			case R.id.btn_menu_notice:			_onClick_MENU_NOTICE();			break;
			case R.id.btn_menu_faq:				_onClick_MENU_FAQ();			break;
			}
		}
	};
	/**
	 * Tapping the menu button clears the user's indicator flag and hides the arrow, and starts the
	 * open animation only when the menu is not already open.
	 */
	private void _onClick_WORK_MENU() {
		if (mItemUser.mIndicator){
			mImgArrow.setVisibility(View.GONE);
			mItemUser.offIndicater();
		}
		if (!mIsMenuOpend) {
			mLayoutMain.startAnimation(mAnimOpenMenu);
		}
	}
	private void _onClick_WORK_MENU_CLOSE() {
		mLayoutMain.startAnimation(mAnimCloseMenu);
	}
	private void _onClick_WORK_SEARCH() {
		Intent _intent = new Intent("com.sellador.godaesang.action.SEARCH");
		startActivity(_intent);
	}
	private void _onClick_MENU_TOP_STATION() {
		if (mItemUser.isSignin()) {
			Intent _intent = new Intent("com.sellador.godaesang.action.STATION");
			startActivity(_intent);
		}
		else {
			Intent _intent = new Intent("com.sellador.godaesang.action.SIGNIN");
			startActivity(_intent);
		}
	}

	private void _onClick_MENU_TOP_HISTORY() {
		Intent _intent = new Intent("com.sellador.godaesang.action.HISTORY");
		startActivity(_intent);
	}
	private void _onClick_MENU_TOP_SETTING() {
		Intent _intent = new Intent("com.sellador.godaesang.action.SETTING");
		startActivity(_intent);
	}
	private void _onClick_MENU_SETTING() {
		// Profile settings need a signed-in user; otherwise the sign-in dialog is shown instead of
		// the settings screen.
		if (!mItemUser.isSignin()) {
			_showDialogSignin();
		}
		else {
			Intent _intent = new Intent("com.sellador.godaesang.action.SETTING");
			_intent.putExtra("key_set_profile", true);
			startActivity(_intent);
		}
	}
	private void _onClick_MENU_TOP_SIGNIN() {
		Intent _intent = new Intent("com.sellador.godaesang.action.SIGNIN");
		startActivity(_intent);
	}
	private void _onClick_MENU_RECENT() {
		Intent _intent = new Intent("com.sellador.godaesang.action.ARCHIVE");
		_intent.putExtra("_archive_tab", Archive.ARCHIVE_TAB_01);	// tab의 인덱스 번호
		startActivity(_intent);
	}
	private void _onClick_MENU_BOOKMARK() {
		Intent _intent = new Intent("com.sellador.godaesang.action.ARCHIVE");
		_intent.putExtra("_archive_tab", Archive.ARCHIVE_TAB_02);
		startActivity(_intent);
	}
	private void _onClick_MENU_ALARM() {
		if (!mItemUser.isSignin()) {
			_showDialogSignin();
		}
		else {
			Intent _intent = new Intent("com.sellador.godaesang.action.ARCHIVE");
			_intent.putExtra("_archive_tab", Archive.ARCHIVE_TAB_03);
			startActivity(_intent);
		}
	}
	private void _onClick_MENU_NOTICE() {
		Intent _intent = new Intent("com.sellador.godaesang.action.NOTICE");
		startActivity(_intent);
	}
	private void _onClick_MENU_FAQ() {
		Intent _intent = new Intent("com.sellador.godaesang.action.FAQ");
		startActivity(_intent);
	}
	private void _doClick_RECENT_WORK(int idx) {
		ArrayList<ItemWork> _recents = mItemObject.getRecents();
		int _size = _recents.size();

		// Index 0 maps to the last recent and index 1 to the one before it, matching the slots
		// _updateLayoutMenu filled. An index at or past the list size is only logged.
		if (0 == idx && idx < _size) {
			App.setItemWork(_recents.get(_size-1));
			Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
			startActivity(_intent);
		}
		else if (1 == idx && idx < _size) {
			App.setItemWork(_recents.get(_size-2));
			Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
			startActivity(_intent);
		}
		else {
			AppLog.w(TAG,"_doClick_RECENT_WORK("+ idx +")");
		}
	}
	private void _doClick_Today_More() {
		// The Today "more" buttons act only after the category load has created mCategoryAdapter.
		// They ask it to click the week, recommend or ranking tab.
		if(mCategoryAdapter != null){
			mCategoryAdapter.performClick(ItemCategory.IDX_WEEK);
		}
	}
	private void _doClick_Recommend_More() {
		if(mCategoryAdapter != null){
			mCategoryAdapter.performClick(ItemCategory.IDX_RECOMMEND);
		}
	}
	private void _doClick_Popular_More() {
		if(mCategoryAdapter != null){
			mCategoryAdapter.performClick(ItemCategory.IDX_RANKING);
		}
	}

	/* onScrollListener */
	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view != null) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// At rest with the last item shown, for example 20 items with last visible
					// position 19, the list asks for the next page.
					if (view.getCount() == (view.getLastVisiblePosition()+1)) {
						_doOnScroll();
					}
					break;
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int	visibleItemCount, int totalItemCount) {
		}
	};

	private final Animation.AnimationListener mAnimationOpenListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// The open state, the close button and the recent slots are applied only when the
			// animation ends. _updateLayoutMenu therefore reads the recents at the moment the menu
			// finishes opening.
			mIsMenuOpend = true;
			mButtonMenuClose.setVisibility(View.VISIBLE);
			mLayoutMenu.bringToFront();
			mButtonMenuClose.bringToFront();
			_updateLayoutMenu();
		}
	};
	private final Animation.AnimationListener mAnimationCloseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// The main layout is brought to the front as closing starts, so it covers the menu
			// while it slides back.
			mLayoutMain.bringToFront();
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			mIsMenuOpend	= false;
			mButtonMenuClose.setVisibility(View.INVISIBLE);
		}
	};
	private final AdapterCategory.OnActionListener mOnCategoryActionListener = new AdapterCategory.OnActionListener() {
		@Override
		public void onAction(int id, int value1, int value2) {
			switch (id) {
			case AdapterCategory.ACTION_MENU_CLICK:
				_doOnActionMenuClick(value1);
				break;
			}
		}
	};
	/**
	 * Ignored while the menu is open or when the tab is already selected. Today shows its layout,
	 * drops the work adapter, rebinds a new banner adapter and reloads only the Today lists. Any
	 * other tab shows the work body, stops and drops the banner and Today adapters, selects
	 * sub-item 0 with a new sub-item adapter, drops the work adapter and requests page 1.
	 */
	private void _doOnActionMenuClick(int idx) {
		if ( mIsMenuOpend )		return;
		if ( mItemCategory != null && idx == mItemCategory.getCategoryIdx() )	return;
		// Category 1 is the Today page. Paging resets, the banner adapter dropped on leaving Today
		// is built again over the kept banners, and only the Today lists are reloaded.
		if(idx == ItemCategory.IDX_TODAY){
			mLayoutToday.setVisibility(View.VISIBLE);
			mLayoutWorkBody.setVisibility(View.GONE);
			mItemCategory.setCategoryIdx(idx);
			mPageTotal	= 0;
			mPageCurr	= 0;
			if(mWorkListAdapter != null){
				mWorkListAdapter.stopWorkLoader();
				mWorkListAdapter = null;
			}
			mBannerAdapter = new AdapterBanner(Work.this, mItemBanners);
			mViewPager.setAdapter(mBannerAdapter);
			mBannerAdapter.setOnActionListener(mOnBannerListActionListener);
			mBannerAdapter.startWorkLoader();
			mHandler.sendEmptyMessage(REQ_TODAY_LIST);
		}else if(mItemCategory != null && idx != mItemCategory.getCategoryIdx()){
			mLayoutToday.setVisibility(View.GONE);
			mLayoutWorkBody.setVisibility(View.VISIBLE);
			// Leaving Today stops and drops its adapters, and coming back to it rebuilds them.
			if(mBannerAdapter != null){
				mBannerAdapter.notifyDataSetChanged();				
				mBannerAdapter.stopWorkLoader();
				mBannerAdapter = null;
			}
			if(mTodayAdapter != null){
				mTodayAdapter.stopWorkLoader();
				mTodayAdapter = null;
			}
			if(mRecommendAdapter != null){
				mRecommendAdapter.stopWorkLoader();
				mRecommendAdapter = null;
			}
			if(mPopularAdapter != null){
				mPopularAdapter.stopWorkLoader();
				mPopularAdapter = null;
			}
			mItemCategory.setCategoryIdx(idx);
			// Sub-item 0 is selected for the new tab before the adapter is built, so both the
			// highlighted entry and the first work request use its code.
			mItemCategory.setSubstanceIdx(0);
			mSubstanceAdapter = new AdapterSubstance(this
					, mItemCategory.getSubstanceNames());
			mSubstanceAdapter.setOnActionListener(mItemCategory.getSubstanceIdx()
					, mOnSubstanceActionListener);
			mListViewSubstance.setAdapter(mSubstanceAdapter);
			if(mWorkListAdapter != null){
				mWorkListAdapter.stopWorkLoader();
				mWorkListAdapter = null;
			}
			mPageTotal	= 0;
			mPageCurr	= 0;
			mHandler.sendEmptyMessage(REQ_WORK_LIST);
		}
	}
	private final AdapterSubstance.OnActionListener mOnSubstanceActionListener = new AdapterSubstance.OnActionListener() {
		@Override
		public void onActionSelected(int position) {
			_doOnActionSubstanceSelected(position);
		}
	};
	/**
	 * Ignored while the menu is open, before any category exists, or for the sub-item already
	 * selected. Otherwise paging restarts and page 1 is requested for the new sub-item.
	 */
	private void _doOnActionSubstanceSelected(int position) {
		if ( mIsMenuOpend )		return;
		if ( mItemCategory == null || position == mItemCategory.getSubstanceIdx() )	return;

		mItemCategory.setSubstanceIdx(position);
		if(mWorkListAdapter != null){
			mWorkListAdapter.stopWorkLoader();
			mWorkListAdapter = null;
		}
		mPageTotal	= 0;
		mPageCurr	= 0;
		mHandler.sendEmptyMessage(REQ_WORK_LIST);
	}
	private final AdapterListWork.OnActionListener mOnWorkListActionListener = new AdapterListWork.OnActionListener() {
		@Override
		public void onActionSelected(int position) {
			_doOnActionWorkSelected(position);
		}
	};
	/**
	 * The position is checked against the size of mItemWorks. The chosen work is stored through
	 * App.setItemWork before the detail screen starts.
	 */
	private void _doOnActionWorkSelected(int position) {
		if ( mIsMenuOpend )		return;

		int _size = mItemWorks.size();
		if ( _size <= position ) {
			AppLog.w(TAG,"_doOnActionWorkSelected("+ position +") invalid position");
			return;
		}

		ItemWork _item = mItemWorks.get(position);
		App.setItemWork(_item);
		Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
		startActivity(_intent);
	}
	private final AdapterBanner.OnActionListener mOnBannerListActionListener = new AdapterBanner.OnActionListener() {
		
		@Override
		public void onActionSelected(int position) {
			_doOnActionBannerSelected(position);
		}

		@Override
		public void onActionCompleted() {
			// When the banner adapter reports completion, startBanner rebinds the pager and
			// restarts the slide over the current banners.
			startBanner();
		}
	};
	/**
	 * The position is checked against the banner list size. The banner is handed over through
	 * App.setItemWorkByID, unlike the work list, which uses App.setItemWork.
	 */
	private void _doOnActionBannerSelected(int position){
		if(mIsMenuOpend) return;

		int _size = mItemBanners.size();

		if(_size <= position){
			AppLog.w(TAG, "_doOnActionBannerSelected("+ position +") invalid position");
			return;
		}

		ItemWork item = mItemBanners.get(position);
		App.setItemWorkByID(item);
		Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
		startActivity(_intent);
	}
	private final AdapterToday.OnActionListener mOnTodayListActionListener = new AdapterToday.OnActionListener() {
		@Override
		public void onActionSelected(int position) {
			_doOnActionTodaySelected(position);
		}
	};
	/**
	 * Checked against the Today list size; the chosen work is handed over through
	 * App.setItemWorkByID before the detail screen opens.
	 */
	private void _doOnActionTodaySelected(int position) {
		if ( mIsMenuOpend )		return;

		int _size = mItemTodays.size();
		if ( _size <= position ) {
			AppLog.w(TAG,"_doOnActionTodaySelected("+ position +") invalid position");
			return;
		}
		ItemWork _item = mItemTodays.get(position);
		App.setItemWorkByID(_item);
		Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
		startActivity(_intent);
	}
	private final AdapterToday.OnActionListener mOnRecommendListActionListener = new AdapterToday.OnActionListener() {
		@Override
		public void onActionSelected(int position) {
			_doOnActionRecommendSelected(position);
		}
	};
	
	/**
	 * Checked against the recommend list size; the chosen work is handed over through
	 * App.setItemWorkByID before the detail screen opens.
	 */
	private void _doOnActionRecommendSelected(int position) {
		if ( mIsMenuOpend )		return;

		int _size = mItemRecommends.size();
		if ( _size <= position ) {
			AppLog.w(TAG,"_doOnActionRecommendSelected("+ position +") invalid position");
			return;
		}
		ItemWork _item = mItemRecommends.get(position);
		App.setItemWorkByID(_item);
		Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
		startActivity(_intent);
	}
	private final AdapterToday.OnActionListener mOnPopularListActionListener = new AdapterToday.OnActionListener() {
		@Override
		public void onActionSelected(int position) {
			_doOnActionPopularSelected(position);
		}
	};
	
	/**
	 * Checked against the popular list size; the chosen work is handed over through
	 * App.setItemWorkByID before the detail screen opens.
	 */
	private void _doOnActionPopularSelected(int position) {
		if ( mIsMenuOpend )		return;

		int _size = mItemPopulars.size();
		if ( _size <= position ) {
			AppLog.w(TAG,"_doOnActionPopularSelected("+ position +") invalid position");
			return;
		}
		ItemWork _item = mItemPopulars.get(position);
		App.setItemWorkByID(_item);
		Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
		startActivity(_intent);
	}


	/**
	 * Created in onCreate and set to null in onDestroy. Every show and dismiss checks it for null
	 * first.
	 */
	private ProgressDialog mProgress;

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
		
	}
	
	
}

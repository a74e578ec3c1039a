/*
 * Shows the signed-in user's gold and point history in a list, picked by two rows of tabs: the
 * first row chooses gold (mTab1st 1) or point (2), and the second chooses obtained (mTab2nd 1) or
 * consumed (2). Each tab switch resets that list's page counters and adapter, then posts a REQ_*
 * code to mHandler. The handler shows the progress dialog, stores a CMD_* code in mCMD and starts
 * a thread running mRunnable. That thread asks ServiceAPI for the next page and posts REQ_SUCCESS
 * or REQ_FAIL back, with the command in arg1. The success handler reads the list for that type
 * from the shared mItemHistory and binds or refreshes the adapter, and scrolling to the bottom
 * requests further pages while the reported total exceeds the pages already loaded.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemHistory;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.widget.AdapterListHistory;

import java.util.ArrayList;

public class History extends Activity {

	/**
	 * Log tag used by _doOnScroll when it requests another page.
	 */
	private final String TAG = History.class.getSimpleName();
	//====================================================================================================
	// Private Field
	//----------------------------------------------------------------------------------------------------
	private boolean			mLoaded;
	
	/**
	 * Used to look up the text colours applied whenever the tab buttons are restyled.
	 */
	private Resources		mResources;
	
	private ItemUser		mItemUser;
	/**
	 * One instance per activity, passed to every ServiceAPI request and read back by type in
	 * _handleREQ_SUCCESS.
	 */
	private ItemHistory		mItemHistory;
	
	private ServiceAPI		mServiceAPI;
	
	private ImageButton		mButtonBack;
	
	private TextView		mTextTitle;
	
	// - TAB1
	private int				mTab1st;
	/**
	 * mTab1st picks between these two buttons: 1 selects gold lists and 2 selects point lists, as
	 * _doOnScroll and the tab-03/04 handlers branch on it.
	 */
	private Button			mButtonTab01;
	private Button			mButtonTab02;
	private TextView		mTextGold;
	private TextView		mTextPoint;
	
	// - TAB2
	private int				mTab2nd;
	/**
	 * mTab2nd picks between these two buttons: 1 loads the obtain lists and 2 loads the consume
	 * lists.
	 */
	private Button			mButtonTab03;
	private Button			mButtonTab04;
	
	/**
	 * Each list has a pair of counters. Total holds the value last returned by its ServiceAPI
	 * call, and Curr counts the pages loaded so far. The next request asks for page Curr + 1, so
	 * Curr 0 fetches page 1, and paging continues only while Total > Curr.
	 */
	private int				mPageTotalGoldObtain;
	private int				mPageCurrGoldObtain;
	private int				mPageTotalGoldConsume;
	private int				mPageCurrGoldConsume;
	private int				mPageTotalPointObtain;
	private int				mPageCurrPointObtain;
	private int				mPageTotalPointConsume;
	private int				mPageCurrPointConsume;
	
	/**
	 * Set to null on every list switch so that the next success builds a fresh adapter on the
	 * newly selected list instead of refreshing the old one.
	 */
	private AdapterListHistory		mAdapterHistory;
	
	private TextView		mTextEmpty;
	
	private ListView		mListView;
	
	private ProgressDialog	mProgress;
	
	//----------------------------------------------------------------------------------------------------
	private void _setCommand(int cmd) { mCMD = cmd; }
	/**
	 * mCMD is written on the main thread just before a worker thread starts and is read inside
	 * that thread. It is cleared to CMD_NULL once the result message is handled.
	 */
	private int _getCommand() { return mCMD; }
	private int mCMD;
	/**
	 * The CMD_* values match the REQ_* codes below number for number, and they also travel in
	 * Message.arg1 so the result handlers know which list finished.
	 */
	private final int CMD_NULL						 	  =   0;
	private final int CMD_GOLD_OBTAIN				 	  = 101;
	private final int CMD_GOLD_CONSUME				 	  = 201;
	private final int CMD_POINT_OBTAIN				 	  = 301;
	private final int CMD_POINT_CONSUME				 	  = 401;
	/**
	 * Runs on a freshly started worker thread, not the main thread. CMD_NULL or any unlisted value
	 * falls through the switch and does nothing.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			int _cmd = _getCommand();
			switch (_cmd) {
				case CMD_GOLD_OBTAIN:	_runCMD_GOLD_OBTAIN	();	break;
				case CMD_GOLD_CONSUME:	_runCMD_GOLD_CONSUME();	break;
				case CMD_POINT_OBTAIN:	_runCMD_POINT_OBTAIN();	break;
				case CMD_POINT_CONSUME: _runCMD_POINT_CONSUME();break;
			}
		}
	};
	//====================================================================================================
	// Private Method
	//----------------------------------------------------------------------------------------------------
	/* CMD_GOLD_OBTAIN				 	  = 101 */
	private void _runCMD_GOLD_OBTAIN() {
		// Blocking request for the next gold-obtain page. A return of 0 counts as failure and
		// leaves the page counter unchanged. A return of 5 with Curr 0, for example, loads page 1
		// and moves Curr to 1 with Total 5.
		mPageTotalGoldObtain = mServiceAPI.reqGET_GOLD_OBTAIN(mItemUser, mItemHistory, mPageCurrGoldObtain + 1, History.this);
		if (mPageTotalGoldObtain == 0) {
			// The result goes back as a message to mHandler so that the list and dialog are
			// touched only on the handler's thread, not on this worker.
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_GOLD_OBTAIN;
			mHandler.sendMessage(_msg);
		} else {
			// Advanced only after a successful fetch, so a failed page is requested again on the
			// next attempt.
			mPageCurrGoldObtain++;
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_GOLD_OBTAIN;
			mHandler.sendMessage(_msg);
		}
	}
	/* CMD_GOLD_CONSUME				 	  = 201 */
	private void _runCMD_GOLD_CONSUME() {
		// Same pattern as gold obtain, using the gold-consume counters and request.
		mPageTotalGoldConsume = mServiceAPI.reqGET_GOLD_CONSUME(mItemUser, mItemHistory, mPageCurrGoldConsume + 1, History.this);
		if (mPageTotalGoldConsume == 0) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_GOLD_CONSUME;
			mHandler.sendMessage(_msg);
		} else {
			mPageCurrGoldConsume++;
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_GOLD_CONSUME;
			mHandler.sendMessage(_msg);
		}
	}
	/* CMD_POINT_OBTAIN				 	  = 301 */
	private void _runCMD_POINT_OBTAIN() {
		// Same pattern, using the point-obtain counters and request.
		mPageTotalPointObtain = mServiceAPI.reqGET_POINT_OBTAIN(mItemUser, mItemHistory, mPageCurrPointObtain + 1, History.this);
		if (mPageTotalPointObtain == 0) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_POINT_OBTAIN;
			mHandler.sendMessage(_msg);
		} else {
			mPageCurrPointObtain++;
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_POINT_OBTAIN;
			mHandler.sendMessage(_msg);
		}
	}
	/* CMD_POINT_CONSUME				 	  = 401 */
	private void _runCMD_POINT_CONSUME() {
		// Same pattern, using the point-consume counters and request.
		mPageTotalPointConsume = mServiceAPI.reqGET_POINT_CONSUME(mItemUser, mItemHistory, mPageCurrPointConsume + 1, History.this);
		if (mPageTotalPointConsume == 0) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_POINT_CONSUME;
			mHandler.sendMessage(_msg);
		} else {
			mPageCurrPointConsume++;
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_POINT_CONSUME;
			mHandler.sendMessage(_msg);
		}
	}
	//----------------------------------------------------------------------------------------------------
	private final int REQ_GOLD_OBTAIN				 	  = 101;
	private final int REQ_GOLD_CONSUME				 	  = 201;
	private final int REQ_POINT_OBTAIN				 	  = 301;
	private final int REQ_POINT_CONSUME				 	  = 401;
	private final int REQ_SUCCESS						  = 901;
	private final int REQ_FAIL						 	  = 999;
	//----------------------------------------------------------------------------------------------------
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// The Handler is created with no explicit Looper while the activity is being constructed,
		// so it runs on that thread's looper. Codes 101–401 start work, and the last two apply
		// results.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				/* CMD_GOLD_OBTAIN				 	  = 101 */
				case REQ_GOLD_OBTAIN:
					_handleREQ_GOLD_OBTAIN();
					break;
				/* CMD_GOLD_CONSUME				 	  = 201 */
				case REQ_GOLD_CONSUME:
					_handleREQ_GOLD_CONSUME();
					break;
				/* CMD_POINT_OBTAIN				 	  = 301 */
				case REQ_POINT_OBTAIN:
					_handleREQ_POINT_OBTAIN();
					break;
				/* CMD_POINT_CONSUME				 	  = 401 */
				case REQ_POINT_CONSUME:
					_handleREQ_POINT_CONSUME();
					break;
				/* REQ_SUCCESS						  = 901 */
				case REQ_SUCCESS:
					_handleREQ_SUCCESS(msg.arg1);
					break;
				/* REQ_FAIL						 	  = 999 */
				case REQ_FAIL:
					_handleREQ_FAIL(msg.arg1, msg.arg2);
					break;
			}
		}
	};
	//----------------------------------------------------------------------------------------------------
	/* REQ_GOLD_OBTAIN				 	  = 101 */
	private void _handleREQ_GOLD_OBTAIN() {
		// The dialog is not cancelable, so it stays up until REQ_SUCCESS or REQ_FAIL dismisses it.
		if (null != mProgress) mProgress.show();
		// The command must be stored before the thread starts, because mRunnable reads it once at
		// the start of run().
		_setCommand(CMD_GOLD_OBTAIN);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	/* REQ_GOLD_CONSUME				 	  = 201 */
	private void _handleREQ_GOLD_CONSUME() {
		if (null != mProgress) mProgress.show();
		_setCommand(CMD_GOLD_CONSUME);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	/* REQ_POINT_OBTAIN				 	  = 301 */
	private void _handleREQ_POINT_OBTAIN() {
		if (null != mProgress) mProgress.show();
		_setCommand(CMD_POINT_OBTAIN);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	/* REQ_POINT_CONSUME				 	  = 401 */
	private void _handleREQ_POINT_CONSUME() {
		if (null != mProgress) mProgress.show();
		_setCommand(CMD_POINT_CONSUME);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	//----------------------------------------------------------------------------------------------------
	/* REQ_SUCCESS						  =                                        901 */
	private void _handleREQ_SUCCESS(int req) {
		// Ends the load cycle: hides the spinner and clears the command before touching the list.
		if (null != mProgress) mProgress.dismiss();
		_setCommand(CMD_NULL);
		ArrayList<ItemHistory.XHistory> _historys = null;
		switch (req) {
			/* CMD_GOLD_OBTAIN				 	  = 101 */
			case CMD_GOLD_OBTAIN:
				// req is the command from arg1, so it picks which typed list to read back from
				// mItemHistory.
				_historys = mItemHistory.get(ItemHistory.TYPE_GOLD_OBTAIN);
				break;
			/* CMD_GOLD_CONSUME				 	  = 201 */
			case CMD_GOLD_CONSUME:
				_historys = mItemHistory.get(ItemHistory.TYPE_GOLD_CONSUME);
				break;
			/* CMD_POINT_OBTAIN				 	  = 301 */
			case CMD_POINT_OBTAIN:
				_historys = mItemHistory.get(ItemHistory.TYPE_POINT_OBTAIN);
				break;
			/* CMD_POINT_CONSUME				 	  = 401 */
			case CMD_POINT_CONSUME:
				_historys = mItemHistory.get(ItemHistory.TYPE_POINT_CONSUME);
				break;
		}
		// A null or empty list shows the empty-text view in place of the ListView.
		if ((null != _historys) && (_historys.size() > 0)) {
			mListView.setVisibility(View.VISIBLE);
			mTextEmpty.setVisibility(View.GONE);
			// The first success after a reset builds the adapter on the list returned here and
			// attaches it. Later pages of the same selection only call notifyDataSetChanged on
			// that existing adapter.
			if (null == mAdapterHistory) {
				mAdapterHistory = new AdapterListHistory(History.this, _historys);
				mListView.setAdapter(mAdapterHistory);
				mAdapterHistory.notifyDataSetInvalidated();
			} else {
				mAdapterHistory.notifyDataSetChanged();
			}
		} else {
			mListView.setVisibility(View.GONE);
			mTextEmpty.setVisibility(View.VISIBLE);
		}
	}
	/* REQ_FAIL						 	  =                                        999 */
	private void _handleREQ_FAIL(int req, int err) {
		// Any failure, including one on a later page, hides the whole list and shows the empty
		// text. Page counters stay as they were.
		if (null != mProgress) mProgress.dismiss();
		_setCommand(CMD_NULL);
		mListView.setVisibility(View.GONE);
		mTextEmpty.setVisibility(View.VISIBLE);
	}
	//====================================================================================================
	// Click Listener Method
	//----------------------------------------------------------------------------------------------------
	private final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// One listener serves the back button and all four tab buttons, dispatching by view
			// id.
			int _id = view.getId();
			switch (_id) {
				case R.id.btn_title_l01:
					_onClick_TITLE_L01();
					break;
				case R.id.btn_history_tab_01:
					_onClick_HISTORY_TAB_01();
					break;
				case R.id.btn_history_tab_02:
					_onClick_HISTORY_TAB_02();
					break;
				case R.id.btn_history_tab_03:
					_onClick_HISTORY_TAB_03();
					break;
				case R.id.btn_history_tab_04:
					_onClick_HISTORY_TAB_04();
					break;
			}
		}
	};
	//----------------------------------------------------------------------------------------------------
	/* R.id.btn_title_l01 */
	private void _onClick_TITLE_L01() {
		// Closes this screen; onDestroy then dismisses the dialog.
		finish();
	}
	/* R.id.btn_history_tab_01 */
	private void _onClick_HISTORY_TAB_01() {
		// Acts only when moving from the point tab. Clicking the tab that is already active does
		// nothing. Switching also forces the second row back to obtain and reloads gold-obtain
		// from page 1.
		if (2 == mTab1st) {
			mTab1st = 1;

			mButtonTab01.setBackgroundResource(R.drawable.bg_tab_item_on);
			mButtonTab01.setTextColor(mResources.getColor(R.color.txt_white));
			
			mButtonTab02.setBackgroundResource(R.drawable.bg_tab_item_off);
			mButtonTab02.setTextColor(mResources.getColor(R.color.txt_gray_d));
			
			mTab2nd = 1;
			mButtonTab03.setBackgroundResource(R.drawable.bg_btn_history_buy);
			mButtonTab03.setTextColor(mResources.getColor(R.color.txt_white));
			
			mButtonTab04.setBackgroundResource(R.drawable.bg_btn_history_use);
			mButtonTab04.setTextColor(mResources.getColor(R.color.txt_gray));
			
			mAdapterHistory = null;
			mPageTotalGoldObtain = 0;
			mPageCurrGoldObtain = 0;
			mHandler.sendEmptyMessage(REQ_GOLD_OBTAIN);
		}
	}
	/* R.id.btn_history_tab_02 */
	private void _onClick_HISTORY_TAB_02() {
		// Mirror of tab 01 for the point lists: resets to obtain and reloads point-obtain from
		// page 1.
		if (1 == mTab1st) {
			mTab1st = 2;

			mButtonTab01.setBackgroundResource(R.drawable.bg_tab_item_off);
			mButtonTab01.setTextColor(mResources.getColor(R.color.txt_gray_d));
			
			mButtonTab02.setBackgroundResource(R.drawable.bg_tab_item_on);
			mButtonTab02.setTextColor(mResources.getColor(R.color.txt_white));
			
			mTab2nd = 1;
			mButtonTab03.setBackgroundResource(R.drawable.bg_btn_history_buy);
			mButtonTab03.setTextColor(mResources.getColor(R.color.txt_white));
			
			mButtonTab04.setBackgroundResource(R.drawable.bg_btn_history_use);
			mButtonTab04.setTextColor(mResources.getColor(R.color.txt_gray));
			
			mAdapterHistory = null;
			mPageTotalPointObtain = 0;
			mPageCurrPointObtain = 0;
			mHandler.sendEmptyMessage(REQ_POINT_OBTAIN);
		}
	}
	/* R.id.btn_history_tab_03 */
	private void _onClick_HISTORY_TAB_03() {
		// Selects obtain within whichever first-row tab is active, then restarts that list at page
		// 1.
		if (2 == mTab2nd) {
			mTab2nd = 1;
			
			mButtonTab03.setBackgroundResource(R.drawable.bg_btn_history_buy);
			mButtonTab03.setTextColor(mResources.getColor(R.color.txt_white));
			
			mButtonTab04.setBackgroundResource(R.drawable.bg_btn_history_use);
			mButtonTab04.setTextColor(mResources.getColor(R.color.txt_gray));
			
			if (1 == mTab1st) {
				mAdapterHistory = null;
				mPageTotalGoldObtain = 0;
				mPageCurrGoldObtain = 0;
				mHandler.sendEmptyMessage(REQ_GOLD_OBTAIN);
			} else {
				mAdapterHistory = null;
				mPageTotalPointObtain = 0;
				mPageCurrPointObtain = 0;
				mHandler.sendEmptyMessage(REQ_POINT_OBTAIN);
			}
		}
	}
	/* R.id.btn_history_tab_04 */
	private void _onClick_HISTORY_TAB_04() {
		// Selects consume. The two buttons swap their backgrounds and colours, and the consume
		// list for the active first-row tab restarts at page 1.
		if (1 == mTab2nd) {
			mTab2nd = 2;
			
			mButtonTab03.setBackgroundResource(R.drawable.bg_btn_history_use);
			mButtonTab03.setTextColor(mResources.getColor(R.color.txt_gray));
			
			mButtonTab04.setBackgroundResource(R.drawable.bg_btn_history_buy);
			mButtonTab04.setTextColor(mResources.getColor(R.color.txt_white));
			
			if (1 == mTab1st) {
				mAdapterHistory = null;
				mPageTotalGoldConsume = 0;
				mPageCurrGoldConsume = 0;
				mHandler.sendEmptyMessage(REQ_GOLD_CONSUME);
			} else {
				mAdapterHistory = null;
				mPageTotalPointConsume = 0;
				mPageCurrPointConsume = 0;
				mHandler.sendEmptyMessage(REQ_POINT_CONSUME);
			}
		}
	}
	//====================================================================================================
	private final OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging is checked only when scrolling stops (SCROLL_STATE_IDLE), not on every scroll
			// frame.
			if (null == view) return;
			switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// The bottom counts as reached when the last visible position is the final
					// item. With 20 rows, for example, the last visible index is 19 and 19 + 1 ==
					// 20.
					if (view.getCount() == (view.getLastVisiblePosition() + 1)) {
						_doOnScroll();
					}
					break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisableItem, int visibleItemCount, int totalItemCount) {
		}
	};
	/**
	 * Chooses the counter pair for the current tab combination. It requests another page only if
	 * Total > Curr: Total 3 with Curr 1 asks for page 2, while Total 3 with Curr 3 stops.
	 */
	private void _doOnScroll() {
		if (1 == mTab1st) {
			if (1 == mTab2nd) {
				if (mPageTotalGoldObtain > mPageCurrGoldObtain) {
					AppLog.i(TAG, "_doOnScroll() - (" + mPageTotalGoldObtain + ", " + mPageCurrGoldObtain + ")");
					mHandler.sendEmptyMessage(REQ_GOLD_OBTAIN);
				}
			} else if (2 == mTab2nd) {
				if (mPageTotalGoldConsume > mPageCurrGoldConsume) {
					AppLog.i(TAG, "_doOnScroll() - (" + mPageTotalGoldConsume + ", " + mPageCurrGoldConsume + ")");
					mHandler.sendEmptyMessage(REQ_GOLD_CONSUME);
				}
			}
		} else if (2 == mTab1st) {
			if (1 == mTab2nd) {
				if (mPageTotalPointObtain > mPageCurrPointObtain) {
					AppLog.i(TAG, "_doOnScroll() - (" + mPageTotalPointObtain + ", " + mPageCurrPointObtain + ")");
					mHandler.sendEmptyMessage(REQ_POINT_OBTAIN);
				}
			} else if (2 == mTab2nd) {
				if (mPageTotalPointConsume > mPageCurrPointConsume) {
					AppLog.i(TAG, "_doOnScroll() - (" + mPageTotalPointConsume + ", " + mPageCurrPointConsume + ")");
					mHandler.sendEmptyMessage(REQ_POINT_CONSUME);
				}
			}
		}
	}
	//====================================================================================================
	// overrided Method
	//----------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views looked up below all come from this layout, so it must be set first.
		setContentView(R.layout.history);
		// -
		mLoaded			= false;
		mResources		= getResources();
		mItemUser		= ItemUser.getInstance();
		// A fresh history container per activity instance, so lists from earlier visits are not
		// reused.
		mItemHistory	= new ItemHistory();
		// -
		mServiceAPI		= ServiceAPI.getInstance();
		// -
		mButtonBack		= (ImageButton)findViewById(R.id.btn_title_l01);
		mButtonBack.		setOnClickListener(mOnClickListener);
		mTextTitle		= (TextView)findViewById(R.id.txt_title);
		mTextTitle.setText(R.string.history_title);
		// This screen uses only the back button and the title, so the right-hand title controls
		// are hidden.
		findViewById(R.id.btn_title_r02).	setVisibility(View.INVISIBLE);
		findViewById(R.id.img_title_dvide_r).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_title_r01).	setVisibility(View.INVISIBLE);
		// -
		mTab1st = 1;
		mButtonTab01	= (Button)findViewById(R.id.btn_history_tab_01);
		mButtonTab01.	setOnClickListener(mOnClickListener);
		mButtonTab02	= (Button)findViewById(R.id.btn_history_tab_02);
		mButtonTab02.	setOnClickListener(mOnClickListener);
		mTextGold		= (TextView)findViewById(R.id.txt_history_gold);
		mTextPoint		= (TextView)findViewById(R.id.txt_history_point);
		// -
		mTab2nd = 1;
		mButtonTab03	= (Button)findViewById(R.id.btn_history_tab_03);
		mButtonTab03.	setOnClickListener(mOnClickListener);
		mButtonTab04	= (Button)findViewById(R.id.btn_history_tab_04);
		mButtonTab04.	setOnClickListener(mOnClickListener);
		// -
		mPageTotalGoldObtain = 0;
		// All counters start at 0, so _doOnScroll sends no page requests until a first load
		// succeeds.
		mPageCurrGoldObtain = 0;
		mPageTotalGoldConsume = 0;
		mPageCurrGoldConsume = 0;
		mPageTotalPointObtain = 0;
		mPageCurrPointObtain = 0;
		mPageTotalPointConsume = 0;
		mPageCurrPointConsume = 0;
		mAdapterHistory = null;
		// -
		mTextEmpty	= (TextView)findViewById(R.id.txt_history_empty);
		// The screen starts in the empty state, with the list hidden until a non-empty result
		// arrives.
		mTextEmpty.setVisibility(View.VISIBLE);
		mListView		= (ListView)findViewById(R.id.list_history);
		mListView.		setOnScrollListener(mOnScrollListener);
		mListView.setVisibility(View.GONE);
		// -
		mCMD		 = CMD_NULL;
		// -
		mProgress	= new ProgressDialog(this, R.style.dialog_transparent);
		mProgress.	setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.	setIndeterminate(false);
		// Not cancelable, so the user cannot dismiss the spinner while a worker thread is still
		// running.
		mProgress.	setCancelable(false);
	}

	@Override
	protected void onResume() {
		// mLoaded limits the initial setup and first load to the first resume. Returning to this
		// screen later keeps the loaded list and the balances shown before.
		if (!mLoaded) {
			mLoaded = true;
			// -
			mTextGold.setText(mItemUser.mGold + "");
			mTextPoint.setText(mItemUser.mPoint + "");
			// -
			mTab1st = 1;
			mButtonTab01.	setBackgroundResource(R.drawable.bg_tab_item_on);
			mButtonTab01.	setTextColor(mResources.getColor(R.color.txt_white));
			mButtonTab02.	setBackgroundResource(R.drawable.bg_tab_item_off);
			mButtonTab02.	setTextColor(mResources.getColor(R.color.txt_gray_d));
			// -
			mTab2nd = 1;
			mButtonTab03.	setBackgroundResource(R.drawable.bg_btn_history_buy);
			mButtonTab03.	setTextColor(mResources.getColor(R.color.txt_white));
			mButtonTab04.	setBackgroundResource(R.drawable.bg_btn_history_use);
			mButtonTab04.	setTextColor(mResources.getColor(R.color.txt_gray));
			// -
			mAdapterHistory = null;
			mPageTotalGoldObtain = 0;
			mPageCurrGoldObtain = 0;
			// Starts the first load: gold-obtain from page 1, matching the tab styling just
			// applied.
			mHandler.sendEmptyMessage(REQ_GOLD_OBTAIN);
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the activity is destroyed so its window is not left attached
		// to a finished activity.
		if (null != mProgress) mProgress.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

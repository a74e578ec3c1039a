/*
 * Runs a search screen. The user enters a keyword and taps go, and matching works are fetched page
 * by page on a background thread and shown in a list that grows each time the user scrolls to its
 * end. A click or scroll posts REQ_WORK_LIST to mHandler. The handler starts a thread running
 * mRunnable, which calls the service with the keyword, the next page number and mItemWorks. The
 * worker then posts REQ_SUCCESS or REQ_FAIL back to the handler, which updates the views on the
 * main thread. Tapping a row stores that item through App.setItemWork and opens the detail action.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.widget.AdapterListWork;

import java.util.ArrayList;

public class Search extends Activity {
	private final String TAG = Search.class.getSimpleName();

	private InputMethodManager mIMM;

	private ServiceAPI mServiceAPI;

	private EditText mInputSearch;
	private Button mButtonGo;
	private Button mButtonDelete;

	private TextView mTextWorkEmpty;

	/**
	 * Holds the command that mRunnable reads on the worker thread. It is set just before each
	 * thread starts and reset to CMD_NULL when the result is handled.
	 */
	private int mCMD;
	private final int CMD_NULL = 100;
	private final int CMD_WORK_LIST = 101;

	/**
	 * A new thread runs this for every request. It dispatches on mCMD, so it does nothing while
	 * the command is CMD_NULL.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			int _cmd = _getCommand();
			switch (_cmd) {
				case CMD_WORK_LIST: {
					_runCMD_WORK_LIST();
				} break;

				default : break;
			}
		}
	};

	private ProgressDialog mProgress;
	private boolean mDestroyed;

	/**
	 * mPageCurr counts the pages loaded so far and starts at 0. mPageTotal is the page count the
	 * service last reported. For example, if the first page reports 3, two later scrolls load
	 * pages 2 and 3, and after that paging stops.
	 */
	private int mPageTotal;
	private int mPageCurr;
	private String mKeySearch;

	private ListView mListViewWork;
	private AdapterListWork mWorkListAdapter;

	private ArrayList<ItemWork> mItemWorks;

	/**
	 * Serves both as the message that starts a request and as the arg1 tag on success and failure
	 * messages. Its value matches CMD_WORK_LIST, but the two are read by different switches.
	 */
	private final int REQ_WORK_LIST = 101;

	private final int REQ_SUCCESS = 901;
	private final int REQ_FAIL = 902;

	private void _setCommand(int command) { mCMD = command; }
	private int _getCommand() { return mCMD; }

	private void _runCMD_WORK_LIST() {
		// Runs off the main thread and asks for the page after the last one loaded. mItemWorks is
		// the same list the adapter displays.
		int _pageTotal = mServiceAPI.reqGET_WORKS_SEARCH(mItemWorks, mKeySearch, (mPageCurr + 1), Search.this);
		// A total of zero or less counts as failure and leaves mPageTotal and mPageCurr unchanged,
		// so the same page is requested again next time. The service result code travels in arg2.
		if (_pageTotal <= 0) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_WORK_LIST;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		}
		else {
			mPageTotal = _pageTotal;
			mPageCurr++;
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_WORK_LIST;
			mHandler.sendMessage(_msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A result that arrives after onDestroy finds no screen to update.
			if (mDestroyed) return;
			switch (msg.what) {
				case REQ_WORK_LIST: {
					_handleREQ_WORK_LIST();
				} break;

				case REQ_SUCCESS: {
					_handleREQ_SUCCESS(msg.arg1);
				} break;

				case REQ_FAIL: {
					_handleREQ_FAIL(msg.arg1, msg.arg2);
				} break;

				default : break;
			}
		}
	};

	/**
	 * Shows the spinner and starts a fresh thread for each request.
	 */
	private void _handleREQ_WORK_LIST() {
		if (mProgress != null) mProgress.show();
		_setCommand(CMD_WORK_LIST);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_SUCCESS(int req) {
		if (mProgress != null) mProgress.dismiss();
		_setCommand(CMD_NULL);
		switch (req) {
			case REQ_WORK_LIST: {
				mListViewWork.setVisibility(View.VISIBLE);
				mTextWorkEmpty.setVisibility(View.GONE);
				// The first success after a new search binds a new adapter over mItemWorks. Later
				// pages only notify a change, because the adapter already holds that list.
				if (mWorkListAdapter == null) {
					mWorkListAdapter = new AdapterListWork(this, mItemWorks);
					mWorkListAdapter.setOnActionListener(mOnWorkListActionListener);
					mListViewWork.setAdapter(mWorkListAdapter);
					mWorkListAdapter.notifyDataSetInvalidated();
				}
				else {
					mWorkListAdapter.notifyDataSetChanged();
				}
				// Runs after every successful page, not only the first.
				mWorkListAdapter.startWorkLoader();

				mIMM.hideSoftInputFromWindow(mInputSearch.getWindowToken(), 0);
			} break;

			default : break;
		}
	}

	private void _handleREQ_FAIL(int req, int err) {
		if (mProgress != null) mProgress.dismiss();
		_setCommand(CMD_NULL);
		switch (req) {
			case REQ_WORK_LIST: {
				// A later page that fails keeps the pages already shown.
				if (mWorkListAdapter == null) {
					mListViewWork.setVisibility(View.GONE);
					mTextWorkEmpty.setVisibility(View.VISIBLE);
				}

				mIMM.hideSoftInputFromWindow(mInputSearch.getWindowToken(), 0);
			} break;

			default : break;
		}
	}

	private final OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view != null) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE : {
						// Loads more only when scrolling stops with the last row visible. For
						// example, with 20 rows the last visible position is 19, and 19 + 1 equals
						// 20.
						if (view.getCount() == (view.getLastVisiblePosition() + 1)) {
							_doOnScroll();
						}
					} break;
					default :
						break;
				}
			}
		}
	};

	private void _doOnScroll() {
		// Before the first success both counters are 0, so scrolling requests nothing. Once
		// mPageCurr reaches mPageTotal, paging ends.
		if (mPageTotal > mPageCurr) {
			AppLog.i(TAG, "_doOnScroll() - (" + mPageTotal + ", " + mPageCurr + ")");
			mHandler.sendEmptyMessage(REQ_WORK_LIST);
		}
	}

	private void _onClick_SEARCH_GO() {
		Editable _editable = mInputSearch.getEditableText();
		String _key = _editable.toString();
		// An empty box is ignored, so tapping go without text sends no request.
		if (_key != null && !_key.isEmpty()) {
			mKeySearch = _key;
			// Clearing the adapter and the page counters makes the next success bind a new adapter
			// and restart paging from page 1. The old adapter's loader is stopped first.
			if (mWorkListAdapter != null) {
				mWorkListAdapter.stopWorkLoader();
			}
			mWorkListAdapter = null;
			mPageTotal = 0;
			mPageCurr = 0;
			mHandler.sendEmptyMessage(REQ_WORK_LIST);
		}
	}

	private void _onClick_SEARCH_DELETE() {
		// Clears only the keyword and the text box. The list already shown stays as it is.
		mKeySearch = "";
		mInputSearch.setText(mKeySearch);
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int _id = v.getId();
			switch (_id) {
				case R.id.btn_search_go : {
					_onClick_SEARCH_GO();
				} break;
				case R.id.btn_search_delete : {
					_onClick_SEARCH_DELETE();
				} break;
				default : break;
			}
		}
	};

	private final AdapterListWork.OnActionListener mOnWorkListActionListener = new AdapterListWork.OnActionListener() {
		@Override
		public void onActionSelected(int position) {
			_doOnActionWorkSelected(position);
		}
	};

	private void _doOnActionWorkSelected(int position) {
		try {
			int _size = mItemWorks.size();
			// A position at or past the end is logged and ignored. A negative position throws
			// inside get and is caught below.
			if (_size <= position) {
				AppLog.w(TAG, "_doOnActionWorkSelected(" + position + ") invalid position");
			}
			else {
				ItemWork _item = mItemWorks.get(position);
				// The selected item is handed over through App, and the intent below carries no
				// extras.
				App.setItemWork(_item);

				Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
				startActivity(_intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		mServiceAPI = ServiceAPI.getInstance();
		
		mButtonGo = (Button) findViewById(R.id.btn_search_go);
		mButtonGo.setOnClickListener(mOnClickListener);

		mButtonDelete = (Button) findViewById(R.id.btn_search_delete);
		mButtonDelete.setOnClickListener(mOnClickListener);

		mInputSearch = (EditText) findViewById(R.id.input_search);
		// mKeySearch has not been set yet at this point.
		mInputSearch.setText(mKeySearch);
		mIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mPageTotal = 0;
		mPageCurr = 0;
		mItemWorks = new ArrayList<ItemWork>();

		mWorkListAdapter = null;
		mListViewWork = (ListView) findViewById(R.id.list_search);
		mListViewWork.setVisibility(View.VISIBLE);
		mListViewWork.setOnScrollListener(mOnScrollListener);
		mTextWorkEmpty = (TextView) findViewById(R.id.txt_search_empty);
		mTextWorkEmpty.setVisibility(View.GONE);
		
		mCMD = CMD_NULL;
		// Because the dialog cannot be cancelled, the user waits on the spinner until each page's
		// result arrives.
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The loader is started only on a successful load, so it is stopped only when an adapter
		// exists. A search still running is left to end unseen, and its spinner is closed here.
		if (mWorkListAdapter != null) {
			mWorkListAdapter.stopWorkLoader();
		}
		// Set before the spinner is closed, so any result the handler receives from now on is
		// dropped.
		mDestroyed = true;
		if (mProgress != null) mProgress.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows the user's archive in three tabs: recently viewed works, bookmarked volumes and alarm
 * works, all in one ListView. A tab click or list action posts a REQ_* message to mHandler on the
 * UI thread. That handler shows the progress dialog, stores a CMD_* code in mCMD and starts a new
 * thread running mRunnable. The worker loads data (recents and bookmarks from App's stored object,
 * alarms and work details from ServiceAPI) and posts REQ_SUCCESS or REQ_FAIL with the command in
 * arg1. The result handlers then bind adapters, update the edit and delete-all buttons, or open
 * the detail or viewer activity through App.setItemWork.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemObject;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.widget.AdapterListAlarm;
import com.sellador.godaesang.widget.AdapterListBookmark;
import com.sellador.godaesang.widget.AdapterListRecent;
import com.sellador.godaesang.widget.XDialogCommon;

import java.util.ArrayList;

public class Archive extends Activity {

	private final String TAG = Archive.class.getSimpleName();

	/**
	 * Name of the int extra that onResume reads once to pick the starting tab. It takes
	 * ARCHIVE_TAB_01..03, and a missing or unknown value opens tab 01.
	 */
	public static final String ACTION_KEY_INT_ARCHIVE_TAB = "_archive_tab";
	public static final int ARCHIVE_TAB_01 = 0;
	public static final int ARCHIVE_TAB_02 = 1;
	public static final int ARCHIVE_TAB_03 = 2;

	private Resources mResources;
	private ServiceAPI mServiceAPI;
	private ItemUser mItemUser;
	private ItemWork mItemWork;
	private ItemVolume mItemVolume;

	private ImageButton mButtonBack;
	private TextView mTextTitle;
	private boolean mEdit;
	private Button mButtonEdit;
	private Button mButtonDeleteAll;
	private int mTab;
	private Button mButtonTab01;
	private Button mButtonTab02;
	private Button mButtonTab03;
	/**
	 * Loaded once per activity from App.readItemObject() and reused on later visits to tab 01.
	 * Edits change it in place and are saved with App.writeItemObject().
	 */
	private ArrayList<ItemWork> mItemRecents;
	private AdapterListRecent mAdapterListRecent;
	private ArrayList<ItemWork> mItemAlarms;
	/**
	 * Written on the worker thread by _runCMD_ALARM_DEL_ALL with the alarms the server refused. It
	 * is read on the UI thread only after that run posts its result.
	 */
	private final ArrayList<ItemWork> mItemAlarmsKept = new ArrayList<ItemWork>();
	private AdapterListAlarm mAdapterListAlarm;
	private ArrayList<ItemVolume> mItemBookmarks;
	private AdapterListBookmark mAdapterListBookmark;
	/**
	 * Only the first page is ever requested, because _onClick_ARCHIVE_TAB_03 resets both counters
	 * to 0 before each fetch.
	 */
	private int mPageTotal;
	private int mPageCurr;

	private ListView mListView;
	private TextView mListEmpty;

	/**
	 * Set on the UI thread just before a worker thread starts, read once in mRunnable.run, and
	 * reset to CMD_NULL when a result arrives. Each CMD_* value equals the matching REQ_* value
	 * (for example both GET_BOOKMARK codes are 201), so the handlers can switch on REQ_*
	 * constants.
	 */
	private int mCMD;
	private final int CMD_NULL = 0;
	private final int CMD_GET_RECENT = 101;
	private final int CMD_GET_BOOKMARK = 201;
	private final int CMD_GET_ALARM = 301;
	private final int CMD_GET_WORK = 401;
	private final int CMD_ALARM_DEL = 501;
	private final int CMD_ALARM_DEL_ALL = 502;

	private ProgressDialog mProgress;

	/**
	 * Keeps onResume from reloading the starting tab when the user returns from a launched
	 * activity.
	 */
	private boolean mLoaded;

	private void _setCommand(int cmd) {
		mCMD = cmd;
	}

	private int _getCommand() {
		return mCMD;
	}

	/**
	 * Runs on the worker thread. An empty recents list is reported as REQ_FAIL, so the empty view
	 * shows. arg2 takes getResultCode() even though no server request is made here, and
	 * _handleREQ_FAIL never reads it.
	 */
	private void _runCMD_GET_RECENT() {
		if (mItemRecents == null) {
			ItemObject _itemObject = App.readItemObject();
			mItemRecents = _itemObject.getRecents();
		}

		// [RESULT]
		if (mItemRecents.size() <= 0) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_GET_RECENT;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_GET_RECENT;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * Mirrors _runCMD_GET_RECENT for bookmarks: reads the stored list only while mItemBookmarks is
	 * null, and an empty list counts as failure.
	 */
	private void _runCMD_GET_BOOKMARK() {
		if (mItemBookmarks == null) {
			ItemObject _itemObject = App.readItemObject();
			mItemBookmarks = _itemObject.getBookmarks();
		}

		// [RESULT]
		if (mItemBookmarks.size() <= 0) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_GET_BOOKMARK;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_GET_BOOKMARK;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * Fetches the full work for the ItemWork that the bookmark listener built. If mItemWork is
	 * null, no request is made and failure is posted. On failure the result handler only dismisses
	 * the progress dialog, so nothing opens.
	 */
	private void _runCMD_GET_WORK() {
		boolean _success = false;

		if (mItemWork != null) {
			_success = mServiceAPI.reqGET_WORK(mItemUser, mItemWork, null);
		}

		// [RESULT]
		if (!_success) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_GET_WORK;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_GET_WORK;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * The do/while(false) block is used so that break can skip to the result step. Example: with
	 * mPageCurr 0 it asks for page 1. If the call returns a total of 3 and the list holds 10
	 * works, mPageCurr becomes 1 and success is posted. A total of 0 fails whatever the list
	 * holds.
	 */
	private void _runCMD_GET_ALARM() {
		boolean _success = false;

		do {
			// Each visit to tab 03 drops mItemAlarms first, so every visit asks the server again,
			// also after a failed or empty first fetch.
			if (mItemAlarms != null) {
				// already loaded: show the cached list
				Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_SUCCESS;
				_msg.arg1 = CMD_GET_ALARM;
				mHandler.sendMessage(_msg);
				return;
			} else {
				// The list from App.getItemAlarmWorks() is passed to reqGET_ALARM_WORKS, and its
				// size afterwards decides success. It stays assigned even on failure, which is why
				// the tab click clears it again.
				mItemAlarms = App.getItemAlarmWorks();
				mPageTotal = mServiceAPI.reqGET_ALARM_WORKS(mItemUser, mItemAlarms, mPageCurr + 1);
			}

			// [RESULT]
			if (mPageTotal <= 0) {
				break;
			}

			if (mItemAlarms.size() > 0) {
				mPageCurr += 1;
				_success = true;
			} else {
				_success = false;
			}
		} while (false);

		// [RESULT]
		if (_success) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_GET_ALARM;
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_GET_ALARM;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		}
	}

	private int mAlarmDelPosition;

	private void _runCMD_ALARM_DEL() {
		boolean _success = false;

		do {
			// mAlarmDelPosition is written on the UI thread before REQ_ALARM_DEL is sent. The item is
			// removed only in the success handler, so the list is not changed from this thread.
			ItemWork _work = mItemAlarms.get(mAlarmDelPosition);
			// The same call with false is repeated per alarm by _runCMD_ALARM_DEL_ALL.
			_success = mServiceAPI.reqSET_ALARM_WORK(mItemUser, _work.mWID,
					false);
		} while (false);

		// [RESULT]
		if (_success) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_ALARM_DEL;
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_ALARM_DEL;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		}
	}

	private void _runCMD_ALARM_DEL_ALL() {
		// Sends one request per alarm. Overall success needs at least one deletion, and individual
		// failures are logged and kept in mItemAlarmsKept. Example: 5 alarms with 3 accepted still
		// reports success, and the 2 refused stay in the list.
		do {
			int _size = mItemAlarms.size();
			int _size_del = 0;
			// Cleared first so refusals from an earlier delete-all run cannot leak into the
			// retainAll in the success handler.
			mItemAlarmsKept.clear();
			for (int i = 0; i < _size; i++) {
				ItemWork _work = mItemAlarms.get(i);
				boolean _success = mServiceAPI.reqSET_ALARM_WORK(mItemUser,
						_work.mWID, false);
				if (_success) {
					_size_del += 1;
				} else {
					mItemAlarmsKept.add(_work);
					AppLog.w(TAG, "_runCMD_ALARM_DEL_ALL() fail");
				}
			}

			// [RESULT]
			if (_size_del > 0) {
				Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_SUCCESS;
				_msg.arg1 = CMD_ALARM_DEL_ALL;
				mHandler.sendMessage(_msg);
			} else {
				Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_FAIL;
				_msg.arg1 = CMD_ALARM_DEL_ALL;
				_msg.arg2 = mServiceAPI.getResultCode();
				mHandler.sendMessage(_msg);
			}
		} while (false);
	}

	/**
	 * Shared by every request. Each run handles the one command stored in mCMD when it starts, and
	 * it posts its outcome back through mHandler rather than touching views.
	 */
	private final Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			int _cmd = _getCommand();

			switch (_cmd) {
			case CMD_GET_RECENT:
				_runCMD_GET_RECENT();
				break;
			case CMD_GET_BOOKMARK:
				_runCMD_GET_BOOKMARK();
				break;
			case CMD_GET_ALARM:
				_runCMD_GET_ALARM();
				break;
			case CMD_GET_WORK:
				_runCMD_GET_WORK();
				break;
			case CMD_ALARM_DEL:
				_runCMD_ALARM_DEL();
				break;
			case CMD_ALARM_DEL_ALL:
				_runCMD_ALARM_DEL_ALL();
				break;
			default:
				break;
			}// switch
		}// run
	};

	/**
	 * These match the CMD_* codes one for one, because workers put the CMD code in arg1 and
	 * _handleREQ_SUCCESS/_handleREQ_FAIL compare it with these constants.
	 */
	private final int REQ_GET_RECENT = 101;
	private final int REQ_GET_BOOKMARK = 201;
	private final int REQ_GET_ALARM = 301;
	private final int REQ_GET_WORK = 401;
	private final int REQ_ALARM_DEL = 501;
	private final int REQ_ALARM_DEL_ALL = 502;
	/**
	 * Result codes chosen outside the 101..502 range so they cannot clash with the request codes
	 * in the same switch.
	 */
	private final int REQ_SUCCESS = 901;
	private final int REQ_FAIL = 999;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REQ_GET_RECENT:
				_handleREQ_GET_RECENT();
				break;
			case REQ_GET_BOOKMARK:
				_handleREQ_GET_BOOKMARK();
				break;
			case REQ_GET_ALARM:
				_handleREQ_GET_ALARM();
				break;
			case REQ_GET_WORK:
				_handleREQ_GET_WORK();
				break;
			case REQ_ALARM_DEL:
				_handleREQ_ALARM_DEL();
				break;
			case REQ_ALARM_DEL_ALL:
				_handleREQ_ALARM_DEL_ALL();
				break;
			case REQ_SUCCESS:
				_handleREQ_SUCCESS(msg.arg1);
				break;
			case REQ_FAIL:
				_handleREQ_FAIL(msg.arg1, msg.arg2);
				break;
			}// switch
		}// handleMessage
	};

	/**
	 * Every _handleREQ_* method follows the same order: show the progress dialog, set the command,
	 * then start the thread. The command must be set before start, since run() reads it
	 * immediately.
	 */
	private void _handleREQ_GET_RECENT() {
		if (mProgress != null) {
			mProgress.show();
		}
		_setCommand(CMD_GET_RECENT);

		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_GET_BOOKMARK() {
		if (mProgress != null) {
			mProgress.show();
		}
		_setCommand(CMD_GET_BOOKMARK);

		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_GET_WORK() {
		if (mProgress != null) {
			mProgress.show();
		}
		_setCommand(CMD_GET_WORK);

		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_GET_ALARM() {
		if (mProgress != null) {
			mProgress.show();
		}
		_setCommand(CMD_GET_ALARM);

		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_ALARM_DEL() {
		if (mProgress != null) {
			mProgress.show();
		}
		_setCommand(CMD_ALARM_DEL);

		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_ALARM_DEL_ALL() {
		if (mProgress != null) {
			mProgress.show();
		}
		_setCommand(CMD_ALARM_DEL_ALL);

		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	/**
	 * req is the arg1 sent by the worker, i.e. a CMD_* code matched here against the equal REQ_*
	 * value.
	 */
	private void _handleREQ_SUCCESS(int req) {
		if (mProgress != null) {
			mProgress.dismiss();
		}
		_setCommand(CMD_NULL);

		switch (req) {
		case REQ_GET_RECENT:
			// The first successful load creates the adapter. Later visits rebind the same adapter
			// and reapply mEdit, which a tab switch has set to false.
			if (mAdapterListRecent == null) {
				mAdapterListRecent = new AdapterListRecent(Archive.this, mItemRecents);
				mAdapterListRecent.setOnActionListener(mOnActionRecentListener);
				mListView.setAdapter(mAdapterListRecent);
			} else {
				mListView.setAdapter(mAdapterListRecent);
				mAdapterListRecent.setModeEdit(mEdit);
			}
			// The loader is started on every success. onDestroy stops it for each adapter that
			// exists.
			mAdapterListRecent.startWorkLoader();
			mButtonEdit.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mListEmpty.setVisibility(View.GONE);
			break;
		case REQ_GET_BOOKMARK:
			if (mAdapterListBookmark == null) {
				mAdapterListBookmark = new AdapterListBookmark(Archive.this, mItemBookmarks);
				mAdapterListBookmark.setOnActionListener(mOnActionBookmarkListener);
				mListView.setAdapter(mAdapterListBookmark);
			} else {
				mListView.setAdapter(mAdapterListBookmark);
				mAdapterListBookmark.setModeEdit(mEdit);
			}
			mAdapterListBookmark.startVolumeLoader();
			mButtonEdit.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mListEmpty.setVisibility(View.GONE);
			break;
		case REQ_GET_ALARM:
			if (mAdapterListAlarm == null) {
				mAdapterListAlarm = new AdapterListAlarm(Archive.this, mItemAlarms);
				mAdapterListAlarm.setOnActionListener(mOnActionAlarmListener);
				mListView.setAdapter(mAdapterListAlarm);
			} else {
				mListView.setAdapter(mAdapterListAlarm);
				mAdapterListAlarm.setModeEdit(mEdit);
			}
			mAdapterListAlarm.startWorkLoader();
			mButtonEdit.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mListEmpty.setVisibility(View.GONE);
			break;
		case REQ_GET_WORK:
		      // [TAB]
	        if(mTab == ARCHIVE_TAB_01) {
	          _launchRecent();
	        } else if (ARCHIVE_TAB_02 == mTab) {
	          _launchBookmark();
	        } else if (ARCHIVE_TAB_03 == mTab) {
	          _launchAlarm();
	        }
			break;
		case REQ_ALARM_DEL:
			// The row is removed only now, after the server accepted the delete, using the
			// position the alarm listener stored.
			mItemAlarms.remove(mAlarmDelPosition);
			
            // The last alarm is gone, so edit mode ends and the empty view replaces the list.
            if (mItemAlarms.size() <= 0) {
              mEdit = false;
              mButtonEdit.setText(R.string.archive_edit);
              mButtonEdit.setVisibility(View.INVISIBLE);
              mButtonDeleteAll.setVisibility(View.GONE);
              
              mListView.setVisibility(View.GONE);
              mListEmpty.setVisibility(View.VISIBLE);
              
              mAdapterListAlarm.setModeEdit(false);
            } else {
              mAdapterListAlarm.notifyDataSetChanged();
            }
			break;
		case REQ_ALARM_DEL_ALL:
			// Only the alarms the server deleted leave the list; the ones it refused stay shown.
			mItemAlarms.retainAll(mItemAlarmsKept);
			
            mEdit = false;
            mButtonEdit.setText(R.string.archive_edit);
            mButtonEdit.setVisibility(mItemAlarms.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            mButtonDeleteAll.setVisibility(View.GONE);
            
            mListView.setVisibility(mItemAlarms.size() > 0 ? View.VISIBLE : View.GONE);
            mListEmpty.setVisibility(mItemAlarms.size() > 0 ? View.GONE : View.VISIBLE);
            
            mAdapterListAlarm.setModeEdit(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Load failures show the empty view. Delete failures refresh the alarm list; the adapter
	 * follows mEdit, which delete-all already turned off, and the edit button shows again.
	 */
	private void _handleREQ_FAIL(int req, int err) {
		if (mProgress != null) {
			mProgress.dismiss();
		}
		_setCommand(CMD_NULL);

		switch (req) {
		case REQ_GET_RECENT:
		case REQ_GET_BOOKMARK:
		case REQ_GET_ALARM:
			mListView.setVisibility(View.GONE);
			mListEmpty.setVisibility(View.VISIBLE);
			break;
		case REQ_ALARM_DEL:
		case REQ_ALARM_DEL_ALL:
		      // No row was removed. The adapter is refreshed and the edit button shown again so
		      // the user can retry.
		      mAdapterListAlarm.setModeEdit(mEdit);
		      mButtonEdit.setVisibility(View.VISIBLE);
		      mAdapterListAlarm.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void _onClick_TITLE_L01() {
		finish();
	}

	/**
	 * Edit-button toggle. It flips mEdit, switches the label and delete-all button, and puts only
	 * the current tab's adapter into or out of edit mode. The list listeners check mEdit to choose
	 * between deleting and opening a row.
	 */
	private void _onClick_TITLE_R03() {
		if (mEdit == false) {
			mButtonEdit.setText(R.string.archive_edit_done);
			mButtonDeleteAll.setVisibility(View.VISIBLE);
			mEdit = true;
	        if (mTab == ARCHIVE_TAB_01) {
	            mAdapterListRecent.setModeEdit(true);
	        } else if (ARCHIVE_TAB_02 == mTab) {
	            mAdapterListBookmark.setModeEdit(true);
	        } else if (ARCHIVE_TAB_03 == mTab) {
	            mAdapterListAlarm.setModeEdit(true);
	        }
		} else {
			mButtonEdit.setText(R.string.archive_edit);
			mButtonDeleteAll.setVisibility(View.INVISIBLE);
			mEdit = false;
            if (mTab == ARCHIVE_TAB_01) {
                mAdapterListRecent.setModeEdit(false);
            } else if (ARCHIVE_TAB_02 == mTab) {
                mAdapterListBookmark.setModeEdit(false);
            } else if (ARCHIVE_TAB_03 == mTab) {
              mAdapterListAlarm.setModeEdit(false);
            }
		}
	}

    /**
     * Delete-all button. It always leaves edit mode first. Recents and bookmarks are cleared
     * locally and saved with App.writeItemObject() without any server call.
     */
    private void _onClick_TITLE_R04() {
        mEdit = false;
        mButtonEdit.setText(R.string.archive_edit);
        mButtonEdit.setVisibility(View.INVISIBLE);
        mButtonDeleteAll.setVisibility(View.GONE);
        
        if (mTab == ARCHIVE_TAB_01) {
            mItemRecents.clear();
            mAdapterListRecent.setModeEdit(mEdit);
            App.writeItemObject();
            
  			  mListView.setVisibility(View.GONE);
  			  mListEmpty.setVisibility(View.VISIBLE);
        } else if (ARCHIVE_TAB_02 == mTab) {
            mItemBookmarks.clear();
            mAdapterListBookmark.setModeEdit(mEdit);
            App.writeItemObject();

            mListView.setVisibility(View.GONE);
            mListEmpty.setVisibility(View.VISIBLE);
        } else if (ARCHIVE_TAB_03 == mTab) {
          // Alarms are deleted through the server instead, and the list is trimmed in the
          // REQ_ALARM_DEL_ALL success handler.
          mHandler.sendEmptyMessage(REQ_ALARM_DEL_ALL);
        }
    }

	/**
	 * A tab switch resets edit mode and shows the empty view until the load succeeds. Clicking the
	 * active tab only logs.
	 */
	private void _onClick_ARCHIVE_TAB_01() {
		if (mTab == ARCHIVE_TAB_01) {
			AppLog.e(TAG, "_onClick_ARCHIVE_TAB_01() skip");
		} else {
			AppLog.e(TAG, "_onClick_ARCHIVE_TAB_01()");

			mTab = ARCHIVE_TAB_01;
			mButtonTab01.setBackgroundResource(R.drawable.bg_tab_item_on);
			mButtonTab01.setTextColor(mResources.getColor(R.color.txt_white));
			mButtonTab02.setBackgroundResource(R.drawable.bg_tab_item_off);
			mButtonTab02.setTextColor(mResources.getColor(R.color.txt_gray_d));
			mButtonTab03.setBackgroundResource(R.drawable.bg_tab_item_off);
			mButtonTab03.setTextColor(mResources.getColor(R.color.txt_gray_d));

			mEdit = false;
			mButtonEdit.setText(R.string.archive_edit);
			mButtonEdit.setVisibility(View.INVISIBLE);
			mButtonDeleteAll.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mListEmpty.setVisibility(View.VISIBLE);

			// mItemRecents is not reset, so a later visit reuses the already loaded list without
			// reading storage again.
			mHandler.sendEmptyMessage(REQ_GET_RECENT);
		}
	}

	private void _onClick_ARCHIVE_TAB_02() {
		if (ARCHIVE_TAB_02 == mTab) {
			AppLog.e(TAG, "_onClick_ARCHIVE_TAB_02() skip");
		} else {
			AppLog.e(TAG, "_onClick_ARCHIVE_TAB_02()");

			mTab = ARCHIVE_TAB_02;
			mButtonTab01.setBackgroundResource(R.drawable.bg_tab_item_off);
			mButtonTab01.setTextColor(mResources.getColor(R.color.txt_gray_d));
			mButtonTab02.setBackgroundResource(R.drawable.bg_tab_item_on);
			mButtonTab02.setTextColor(mResources.getColor(R.color.txt_white));
			mButtonTab03.setBackgroundResource(R.drawable.bg_tab_item_off);
			mButtonTab03.setTextColor(mResources.getColor(R.color.txt_gray_d));

			mEdit = false;
			mButtonEdit.setText(R.string.archive_edit);
			mButtonEdit.setVisibility(View.INVISIBLE);
			mButtonDeleteAll.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mListEmpty.setVisibility(View.VISIBLE);

			mHandler.sendEmptyMessage(REQ_GET_BOOKMARK);
		}
	}

	private void _onClick_ARCHIVE_TAB_03() {
	    
	    // Tab 03 needs a signed-in user. Otherwise the sign-in dialog is shown and mTab and the
	    // current list stay as they were.
	    if (!mItemUser.isSignin()) {
            _showDialogSignin();  
        } else if (ARCHIVE_TAB_03 != mTab) {
			mTab = ARCHIVE_TAB_03;
			mButtonTab01.setBackgroundResource(R.drawable.bg_tab_item_off);
			mButtonTab01.setTextColor(mResources.getColor(R.color.txt_gray_d));
			mButtonTab02.setBackgroundResource(R.drawable.bg_tab_item_off);
			mButtonTab02.setTextColor(mResources.getColor(R.color.txt_gray_d));
			mButtonTab03.setBackgroundResource(R.drawable.bg_tab_item_on);
			mButtonTab03.setTextColor(mResources.getColor(R.color.txt_white));

			mEdit = false;
			mButtonEdit.setText(R.string.archive_edit);
			mButtonEdit.setVisibility(View.INVISIBLE);
			mButtonDeleteAll.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mListEmpty.setVisibility(View.VISIBLE);

			// Paging restarts from page 1 for each visit to this tab, and the list is fetched again.
			mPageTotal = 0;
			mPageCurr = 0;
			mItemAlarms = null;
			mHandler.sendEmptyMessage(REQ_GET_ALARM);
		}
	}

	/**
	 * One listener serves the back, edit and delete-all title buttons and the three tab buttons,
	 * dispatching on view id.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_title_l01:
				_onClick_TITLE_L01();
				break;
			case R.id.btn_title_r03:
				_onClick_TITLE_R03();
				break;
			case R.id.btn_title_r04:
				_onClick_TITLE_R04();
				break;
			case R.id.btn_archive_tab_01:
				_onClick_ARCHIVE_TAB_01();
				break;
			case R.id.btn_archive_tab_02:
				_onClick_ARCHIVE_TAB_02();
				break;
			case R.id.btn_archive_tab_03:
				_onClick_ARCHIVE_TAB_03();
				break;
			}// switch
		}// onClick
	};

	/**
	 * In edit mode a tap deletes that recent and saves at once. Otherwise it opens the work's
	 * detail screen after a bounds check.
	 */
	private AdapterListRecent.OnActionListener mOnActionRecentListener = new AdapterListRecent.OnActionListener() {

		@Override
		public void onActionSelected(int position) {
			// An out-of-range position in edit mode makes remove throw IndexOutOfBoundsException,
			// which is caught and printed here.
			try {
			  if (mEdit == true) {
          AppLog.e(TAG, "Recent onActionSelected(" + position + ")");
          
          // [RECENT]
          mItemRecents.remove(position);
          App.writeItemObject();
          if (mItemRecents.size() <= 0) {
            mEdit = false;
            mButtonEdit.setText(R.string.archive_edit);
            mButtonEdit.setVisibility(View.INVISIBLE);
            mButtonDeleteAll.setVisibility(View.GONE);
            
            mListView.setVisibility(View.GONE);
            mListEmpty.setVisibility(View.VISIBLE);
            
            mAdapterListRecent.setModeEdit(false);
          } else {
            mAdapterListRecent.notifyDataSetChanged();
          }
        } else {
          int _size = mItemRecents.size();
            if (_size <= position) {
              AppLog.w(TAG, "onActionSelected(" + position + ") invalid position");
            } else {
              mItemWork = mItemRecents.get(position);
              _launchRecent();
            }
          }
			} catch (Exception ex) {
			  ex.printStackTrace();
			}
		}// onActionSelected
	};

	private AdapterListBookmark.OnActionListener mOnActionBookmarkListener = new AdapterListBookmark.OnActionListener() {

		@Override
		public void onActionSelected(int position) {
			// Same pattern as recents. Opening a bookmark first fetches its work on a worker
			// thread rather than launching directly.
			if (mEdit == true) {
				// [BOOKMARK]
				mItemBookmarks.remove(position);
				App.writeItemObject();
				if (mItemBookmarks.size() <= 0) {
					mEdit = false;
					mButtonEdit.setText(R.string.archive_edit);
					mButtonEdit.setVisibility(View.INVISIBLE);
	                mButtonDeleteAll.setVisibility(View.GONE);
					
					mListView.setVisibility(View.GONE);
					mListEmpty.setVisibility(View.VISIBLE);
					
					mAdapterListBookmark.setModeEdit(false);
				} else {
					mAdapterListBookmark.notifyDataSetChanged();
				}
			} else {
				int _size = mItemBookmarks.size();
				if (_size <= position) {
					AppLog.w(TAG, "onActionSelected(" + position + ") invalid position");
				} else {
					mItemVolume = mItemBookmarks.get(position);

					// Builds a minimal ItemWork from the volume's mWID and mType. _runCMD_GET_WORK
					// fills it through reqGET_WORK before _launchBookmark reads its volumes.
					mItemWork = new ItemWork(mItemVolume.mWID, mItemVolume.mType);
					mHandler.sendEmptyMessage(REQ_GET_WORK);
				}
			}
		}// onActionSelected
	};

	private AdapterListAlarm.OnActionListener mOnActionAlarmListener = new AdapterListAlarm.OnActionListener() {

		@Override
		public void onActionSelected(int position) {
            // In edit mode the tap asks the server to delete that alarm. The list itself changes
            // only when REQ_ALARM_DEL succeeds.
            if (mEdit == true) {
              AppLog.e(TAG, "Alarm onActionSelected(" + position + ")");
              
              // [ALARM]
              mAlarmDelPosition = position;
              mHandler.sendEmptyMessage(REQ_ALARM_DEL);
            } else {
			    int _size = mItemAlarms.size();
			    if (_size <= position) {
				    AppLog.w(TAG, "onActionSelected(" + position + ") invalid position");
			    } else {
				    mItemWork = mItemAlarms.get(position);
                    _launchAlarm();
			    }
            }
		}// onActionSelected
	};

	/**
	 * Binds views and listeners and clears all cached lists and adapters. Loading starts in
	 * onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive);

		mLoaded = false;

		// [OBJECT]
		mResources = getResources();
		mItemUser = ItemUser.getInstance();
		mServiceAPI = ServiceAPI.getInstance();

		// [HEADER]
		mButtonBack = (ImageButton) findViewById(R.id.btn_title_l01);
		mButtonBack.setOnClickListener(mOnClickListener);
		mTextTitle = (TextView) findViewById(R.id.txt_title);
		mTextTitle.setText(R.string.archive_title);
		findViewById(R.id.btn_title_r02).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_title_dvide_r).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_title_r01).setVisibility(View.INVISIBLE);
		mEdit = false;
		mButtonEdit = (Button) findViewById(R.id.btn_title_r03);
		mButtonEdit.setText(R.string.archive_edit);
		mButtonEdit.setOnClickListener(mOnClickListener);
		// Shown here, but the first tab click in onResume hides it until that tab's list loads.
		mButtonEdit.setVisibility(View.VISIBLE);
       mButtonDeleteAll = (Button) findViewById(R.id.btn_title_r04);
       mButtonDeleteAll.setOnClickListener(mOnClickListener);
        mButtonDeleteAll.setVisibility(View.INVISIBLE);

		// [TAB]
		mTab = -1;
		mButtonTab01 = (Button) findViewById(R.id.btn_archive_tab_01);
		mButtonTab01.setOnClickListener(mOnClickListener);
		mButtonTab02 = (Button) findViewById(R.id.btn_archive_tab_02);
		mButtonTab02.setOnClickListener(mOnClickListener);
		mButtonTab03 = (Button) findViewById(R.id.btn_archive_tab_03);
		mButtonTab03.setOnClickListener(mOnClickListener);

		// [ADAPTER]
		mItemRecents = null;
		mAdapterListRecent = null;
		mItemAlarms = null;
		mAdapterListAlarm = null;
		mItemBookmarks = null;
		mAdapterListBookmark = null;
		mPageTotal = 0;
		mPageCurr = 0;

		// [LIST]
		mListView = (ListView) findViewById(R.id.list_archive);
		mListEmpty = (TextView) findViewById(R.id.txt_archive_empty);

		// [CMD]
		mCMD = CMD_NULL;

		// [PROGRESS]
		mProgress = new ProgressDialog(this, R.style.dialog_transparent);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
	}// onCreate

	@Override
	protected void onResume() {

		// Only the first resume opens a tab.
		if (mLoaded == false) {
			int _tab = getIntent().getIntExtra(ACTION_KEY_INT_ARCHIVE_TAB, ARCHIVE_TAB_01);

			switch (_tab) {
			case ARCHIVE_TAB_01:
				_onClick_ARCHIVE_TAB_01();
				break;
			case ARCHIVE_TAB_02:
				_onClick_ARCHIVE_TAB_02();
				break;
			case ARCHIVE_TAB_03:
				_onClick_ARCHIVE_TAB_03();
				break;
			default:
				_onClick_ARCHIVE_TAB_01();
				break;
			}
			// Set even when tab 03 was asked for but the sign-in dialog appeared instead, so no
			// tab is loaded until the user taps one.
			mLoaded = true;
		}
		super.onResume();
	}// onResume

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}// onNewIntent

	@Override
	protected void onPause() {
		super.onPause();
	}// onPause

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and stops the image loaders of any adapter that was created.
		if (mProgress != null) {
			mProgress.dismiss();
		}
		if (mAdapterListRecent != null) {
			mAdapterListRecent.stopWorkLoader();
			mAdapterListRecent = null;
		}
		if (mAdapterListBookmark != null) {
			mAdapterListBookmark.stopVolumeLoader();
			mAdapterListBookmark = null;
		}
		if (mAdapterListAlarm != null) {
			mAdapterListAlarm.stopWorkLoader();
			mAdapterListAlarm = null;
		}
		super.onDestroy();
	}// onDestroy

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}// onBackPressed

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}// onActivityResult

	/**
	 * The work is handed over through App.setItemWork, not intent extras, and the DETAIL action is
	 * started. _launchAlarm does the same.
	 */
	private void _launchRecent() {
		App.setItemWork(mItemWork);
		Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
		startActivity(_intent);
	}

	private void _launchBookmark() {
        // Stays 0 when no volume of the fetched work matches the bookmarked mVID, so the first
        // volume opens.
        int _position = 0;
        
		int _size = mItemWork.getVolumeSize();
		for (int i = 0; i < _size; i++ ) {
			ItemVolume _vol = mItemWork.getVolume(i);
			if (_vol.mVID.equals(mItemVolume.mVID)) {
				_position = i;
				break;
			}
		}
		
		AppLog.i(TAG, "_launchBookmark() _position " + _position);
		
		mItemWork.setVolumeIndex(_position);
		
		App.setItemWork(mItemWork);
		// A type value of 2 opens the CARTOON action, and any other type opens the WEBTOON action.
		if (2 == mItemWork.getType()) {
			Intent _intent = new Intent("com.sellador.godaesang.action.CARTOON");
			startActivity(_intent);
		} else {
			Intent _intent = new Intent("com.sellador.godaesang.action.WEBTOON");
			startActivity(_intent);
		}
	}

	private void _launchAlarm() {
		App.setItemWork(mItemWork);
		Intent _intent = new Intent("com.sellador.godaesang.action.DETAIL");
		startActivity(_intent);
	}
	
    /**
     * Confirm dialog shown when tab 03 is tapped while signed out. The positive button opens the
     * SIGNIN action, and the other buttons only dismiss. In every case the tab stays unchanged, so
     * tab 03 must be tapped again afterwards.
     */
    private void _showDialogSignin() {
      String _title =  mResources.getString(R.string.dialog_title_notice);
      String _message = mResources.getString(R.string.dialog_message_signin);
      XDialogCommon.show(Archive.this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
          switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            dialog.dismiss();
            
            // [SIGN IN]
            Intent _intent = new Intent("com.sellador.godaesang.action.SIGNIN");
            startActivity(_intent);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            dialog.dismiss();
            break;
          case DialogInterface.BUTTON_NEUTRAL:
            dialog.dismiss();
            break;
          }// switch
        }
      });
    }
}// Archive

/*
 * Shows one work's detail screen: cover, title, score stars, volume list, a synopsis overlay with
 * up to three associated works, and a share overlay. The four ServiceAPI requests run off the UI
 * thread. A click or resume posts a REQ_ message, and mHandler shows the spinner, stores the
 * matching command in mCMD and starts a thread on mRunnable. That thread reads mCMD back, makes
 * the request and posts REQ_SUCCESS or REQ_FAIL with the command in arg1, after which the handler
 * dismisses the spinner, clears mCMD and applies the result on the main thread. mOptionResume
 * tells onResume what to do when the user returns from the browser, the station or the viewer, and
 * mLoaded separates the first load from later returns.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;
import com.sellador.godaesang.data.downloader.AsyncWorkLoader;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.social.XUmengSocial;
import com.sellador.godaesang.widget.AdapterListVolume;
import com.sellador.godaesang.widget.XDialogCommon;

import java.util.ArrayList;

public class Detail extends Activity {

	private final String TAG = Detail.class.getSimpleName();

	private Resources mResources;

	/**
	 * Shared user singleton; its sign-in state and mGold decide access to volumes and to the alarm
	 * and share actions.
	 */
	private ItemUser mItemUser;
	/**
	 * Work being shown; replaced from App on every work load, which is how an association tap
	 * switches the screen to another work.
	 */
	private ItemWork mItemWork;
	/**
	 * Volume list taken from mItemWork in _updateWork and handed to the adapter; null until a load
	 * succeeds and again after an association tap.
	 */
	private ArrayList<ItemVolume> mItemVolumes;
	/**
	 * Associated works filled by reqGET_WORK; null before the first load and between an
	 * association tap and the next load.
	 */
	private ArrayList<ItemWork> mAssociations;

	/**
	 * False until _updateWork runs once; onResume uses it to tell the first load from a return to
	 * this screen. Nothing here sets it back to false.
	 */
	private boolean mLoaded;
	/**
	 * Command handed from the handler to the worker thread: written on the main thread before the
	 * thread starts, read by mRunnable, and reset to CMD_NULL when the result arrives.
	 */
	private int mCMD;

	private ServiceAPI mServiceAPI;
	private FileFactory mFileFactory;
	private ImageFactory mImageFactory;

	private ImageView mImageCover;
	private TextView mTextTitle;
	private TextView mTextPainter;

	private ArrayList<ImageView> mImageStars;
	private TextView mTextScore;

	private Button mButtonScript;
	private TextView mTextVolume;
	private Button mButtonOpen;
	private TextView mTextVolumeEmpty;
	private ListView mListViewVolume;
	private AdapterListVolume mVolumeListAdapter;

	private RelativeLayout mLayoutScript;
	private Button mButtonScriptClose;
	private TextView mTextScriptGenre;
	private TextView mTextScriptWeek;
	private TextView mTextScriptUpdate;
	private ArrayList<ImageView> mImageScriptStars;
	private TextView mTextScriptScore;
	private TextView mTextScriptAuthor;
	private TextView mTextScriptStory;
	private ImageButton mButtonAssoc1;
	private ImageButton mButtonAssoc2;
	private ImageButton mButtonAssoc3;
	private TextView mTextAssoc1;
	private TextView mTextAssoc2;
	private TextView mTextAssoc3;

	private ImageButton mButtonBack;
	private ImageButton mButtonShare;
	private ImageButton mButtonAlarm;

	private RelativeLayout mLayoutShare;
	private Button mButtonSina;
	private Button mButtonWeixin;
	private Button mButtonQQ;
	private Button mButtonTencent;
	private Button mButtonRenren;

	private XUmengSocial mXUmengSocial;

	private ProgressDialog mProgress;

	/**
	 * Tells onResume what to do on return: App.VAL_INT_RESUME_AD after the ad browser opened,
	 * VAL_INT_RESUME_GOLD after the station opened, otherwise VAL_INT_RESUME_NULL, which reloads
	 * the work.
	 */
	private int mOptionResume;
	/**
	 * Share target index 0 to 4, kept across the server round trip so the result handler can open
	 * that target.
	 */
	private int mShareIDX;

	/**
	 * Current cover loader for the associations; replaced by _startAssocLoader and cancelled by
	 * _stopAssocLoader.
	 */
	private AsyncWorkLoader mAssocLoader;

	/**
	 * Called once per loaded association cover. The work id is matched back to its position in
	 * mAssociations, and positions 0 to 2 map to the three association buttons; later positions
	 * have no button and are only logged. Covers still queued when an association tap dropped the
	 * list are ignored.
	 */
	private final AsyncWorkLoader.OnLoadListener mAssocLoadListener =
		new AsyncWorkLoader.OnLoadListener() {
		@Override
		public void onLoadDone(int wid) {
			// An association tap nulls the list while covers may still be delivered, so such late
			// callbacks end here.
			if (mAssociations == null) return;
			int _size = mAssociations.size();
			for (int i = 0; i < _size; i++) {
				ItemWork _work = mAssociations.get(i);
				// mWID is a string and must parse as an integer, or parseInt throws
				// NumberFormatException.
				int _wid = Integer.parseInt(_work.mWID);
				if (wid != _wid) continue;
				String _fileName = _work.mItemCover.getFileName();
				String _filePath =
					mFileFactory.getFilePath(_work.mWID, _fileName);
				// When the cover file is missing, the button keeps its current image.
				if (mFileFactory.isFile(_work.mWID, _fileName)) {
					Drawable _drawable =
						mImageFactory.loadDrawable(_filePath);
					if (0 == i) mButtonAssoc1.setImageDrawable(_drawable);
					else if (1 == i) mButtonAssoc2.setImageDrawable(_drawable);
					else if (2 == i) mButtonAssoc3.setImageDrawable(_drawable);
					else AppLog.w(TAG, "onLoadDone(" + wid + ") invalid assoc idx " + i);
				}
				// Only the first association with this id is updated.
				break;
			}
		}
		@Override
		public void onLoadComplete() {
		}
	};

	/**
	 * Request ids used as Message.what. REQ_SUCCESS and REQ_FAIL differ from all command ids, so
	 * one switch can route both new requests and their results.
	 */
	private final int REQ_WORK = 101;
	private final int REQ_ALARM = 201;
	private final int REQ_AD_PRESSED = 301;
	private final int REQ_APP_SHARE = 401;
	private final int REQ_SUCCESS = 901;
	private final int REQ_FAIL = 999;

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it delivers
	 * on the main thread; that is what lets results posted by the worker thread touch views.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Each request case only starts background work; the spinner stays up until
			// REQ_SUCCESS or REQ_FAIL arrives.
			case REQ_WORK:
				_handleREQ_WORK();
				break;
			case REQ_ALARM:
				_handleREQ_ALARM();
				break;
			case REQ_AD_PRESSED:
				_handleREQ_AD_PRESSED();
				break;
			case REQ_APP_SHARE:
				_handleREQ_APP_SHARE();
				break;
			// arg1 holds the CMD_ value, which equals the matching REQ_ value, so the result
			// handlers switch on REQ_ constants. Example: a finished work load posts what 901 with
			// arg1 101, and _handleREQ_SUCCESS(101) calls _updateWork.
			case REQ_SUCCESS:
				_handleREQ_SUCCESS(msg.arg1);
				break;
			case REQ_FAIL:
				_handleREQ_FAIL(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Command ids reuse the request ids; CMD_NULL matches no case in mRunnable, so a thread
	 * started with it does nothing.
	 */
	private final int CMD_NULL = 100;
	private final int CMD_WORK = REQ_WORK;
	private final int CMD_ALARM = REQ_ALARM;
	private final int CMD_AD_PRESSED = REQ_AD_PRESSED;
	private final int CMD_APP_SHARE = REQ_APP_SHARE;

	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// The command is read once when the thread starts; a later _setCommand does not change
			// what this run does.
			int _cmd = _getCommand();
			switch(_cmd) {
			case CMD_WORK:
				_runCMD_WORK();
				break;
			case CMD_ALARM:
				_runCMD_ALARM();
				break;
			case CMD_AD_PRESSED:
				_runCMD_AD_PRESSED();
				break;
			case CMD_APP_SHARE:
				_runCMD_APP_SHARE();
				break;
			default:
				break;
			}
		}
	};

	// Event
	private void _handleREQ_WORK() {
		// The spinner is not cancelable (see onCreate), so it blocks input until a result handler
		// dismisses it.
		if (mProgress != null) mProgress.show();
		_setCommand(CMD_WORK);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_ALARM() {
		if (mProgress != null) mProgress.show();
		_setCommand(CMD_ALARM);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_AD_PRESSED() {
		if (mProgress != null) mProgress.show();
		_setCommand(CMD_AD_PRESSED);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_APP_SHARE() {
		if (mProgress != null) mProgress.show();
		_setCommand(CMD_APP_SHARE);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	/**
	 * Runs on the main thread with the command that finished; it dismisses the spinner first, then
	 * applies the result.
	 */
	private void _handleREQ_SUCCESS(int req) {
		if (mProgress != null) mProgress.dismiss();
		_setCommand(CMD_NULL);
		switch(req) {
		case REQ_WORK:
			_updateWork();
			break;
		case REQ_ALARM:
			_showDialogAlarm();
			break;
		case REQ_AD_PRESSED:
			// The ad URL opens only after the server accepted the press; _openBrowser then marks
			// the return so onResume opens the viewer.
			_openBrowser(mItemWork.getADURL());
			break;
		case REQ_APP_SHARE:
			mXUmengSocial.openShare(mShareIDX);
			break;
		default:
			break;
		}
	}

	/**
	 * Failures are reported per request: a work load shows a toast and alarm and ad show the error
	 * dialog, all with the server's result message, while a share failure still opens the chosen
	 * share target.
	 */
	private void _handleREQ_FAIL(int req) {
		if (mProgress != null) mProgress.dismiss();
		_setCommand(CMD_NULL);
		String _message = mServiceAPI.getResultMessage();
		switch(req) {
		case REQ_WORK:
			Toast.makeText(this, _message, Toast.LENGTH_SHORT).show();
			break;
		case REQ_ALARM:
			_showDialogERROR();
			break;
		case REQ_AD_PRESSED:
			_showDialogERROR();
			break;
		case REQ_APP_SHARE:
			mXUmengSocial.openShare(mShareIDX);
			break;
		default:
			break;
		}
	}

	private void _setCommand(int command) {
		mCMD = command;
	}

	private int _getCommand() {
		return mCMD;
	}

	// CMD
	private void _runCMD_WORK() {
		// Runs on the worker thread. mItemWork is replaced by the work held in App, and a fresh
		// list is handed to reqGET_WORK to be filled with the associations. It becomes
		// mAssociations only once filled, since the cover loader's callback reads that field.
		mItemWork = App.getItemWork();
		ArrayList<ItemWork> _associations = new ArrayList<ItemWork>();
		boolean _success = mServiceAPI.reqGET_WORK(mItemUser, mItemWork, _associations);
		mAssociations = _associations;
		if (_success) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_WORK;
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_WORK;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * Registers an alarm for the current work's mWID, sending the true flag as given; success
	 * shows the confirmation dialog.
	 */
	private void _runCMD_ALARM() {
		boolean _success = mServiceAPI.reqSET_ALARM_WORK(
			mItemUser, mItemWork.mWID, true);
		if (_success) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_ALARM;
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_ALARM;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * Reports the ad chosen earlier by mItemWork.setAD in _showDialogUseAD, identified by getADID.
	 */
	private void _runCMD_AD_PRESSED() {
		boolean _success = mServiceAPI.reqSET_AD_PRESS(
			mItemUser, mItemWork.getADID());
		if (_success) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_AD_PRESSED;
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_AD_PRESSED;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * Records the share with the server; the result decides only when the share target opens, not
	 * whether it does.
	 */
	private void _runCMD_APP_SHARE() {
		boolean _success = mServiceAPI.reqSET_APP_SHARE(mItemUser);
		if (_success) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = CMD_APP_SHARE;
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = CMD_APP_SHARE;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * Called by the volume adapter with the tapped row's position, which is used as the volume
	 * index.
	 */
	private final AdapterListVolume.OnActionListener
		mOnVolumeActionListener = new AdapterListVolume.OnActionListener() {
		@Override
		public void onActionSelected(int position) {
			_doOnActionVolumeSelected(position);
		}
	};

	/**
	 * The order of checks matters. Status 201 opens the viewer even without sign-in; every other
	 * volume needs sign-in first; an already read volume then opens directly, status 203
	 * offers the ad route, and status 202 the gold dialog when the user's gold covers the price,
	 * else the station dialog.
	 */
	private void _doOnActionVolumeSelected(int position) {
		// The index is set first so getVolume returns this volume, and the volume is stored in App
		// before any branch opens another screen. mOptionResume is cleared so a leftover AD or
		// GOLD option from an earlier choice cannot fire on the next resume.
		mItemWork.setVolumeIndex(position);
		ItemVolume _volume = mItemWork.getVolume();
		App.setItemVolume(_volume);
		mOptionResume = App.VAL_INT_RESUME_NULL;
		if (ItemVolume.PSTAT_FREE == _volume.mPStat) {
			_openViewer(App.VAL_INT_RESUME_NULL);
		} else if (!mItemUser.isSignin()) {
			_showDialogSignin();
		} else if (_volume.mIsRead) {
			_openViewer(App.VAL_INT_RESUME_NULL);
		} else if (ItemVolume.PSTAT_CFREE == _volume.mPStat) {
			_showDialogUseAD();
		} else if (ItemVolume.PSTAT_PAY == _volume.mPStat) {
			// Example: with 10 gold, a volume costing 10 gets the gold dialog and one costing 11
			// gets the station dialog. A volume in none of the listed states does nothing.
			if (mItemUser.mGold >= _volume.mGold) _showDialogUseGold(_volume.mGold);
			else _showDialogStation();
		}
	}

	// Click Listener
	private final View.OnClickListener
		mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int _id = v.getId();
			switch(_id) {
			case R.id.btn_title_l01:
				_onClick_TITLE_L01();
				break;
			case R.id.btn_title_r01:
				_onClick_TITLE_R01();
				break;
			case R.id.btn_title_r02:
				_onClick_TITLE_R02();
				break;
			case R.id.btn_detail_script:
				_onClick_DETAIL_SCRIPT();
				break;
			case R.id.btn_detail_open:
				_onClick_DETAIL_OPEN();
				break;
			case R.id.btn_script_close:
				_onClick_SCRIPT_CLOSE();
				break;
			case R.id.btn_work_assoc_1:
				_onClick_WORK_ASSOC(0);
				break;
			case R.id.btn_work_assoc_2:
				_onClick_WORK_ASSOC(1);
				break;
			case R.id.btn_work_assoc_3:
				_onClick_WORK_ASSOC(2);
				break;
			// Tapping the overlay itself closes it. Share buttons pass their index 0 to 4, which
			// is later handed to mXUmengSocial.openShare.
			case R.id.layout_share_sns:
				_onClick_CLOSE_SHARE();
				break;
			case R.id.btn_share_sina:
				_onClick_OPEN_SHARE(0);
				break;
			case R.id.btn_share_weixin:
				_onClick_OPEN_SHARE(1);
				break;
			case R.id.btn_share_qq:
				_onClick_OPEN_SHARE(2);
				break;
			case R.id.btn_share_tencent:
				_onClick_OPEN_SHARE(3);
				break;
			case R.id.btn_share_renren:
				_onClick_OPEN_SHARE(4);
				break;
			default:
				break;
			}
		}
	};

	private void _onClick_TITLE_L01() {
		finish();
	}

	/**
	 * Alarm button; a signed-out user gets the sign-in dialog instead of the request.
	 */
	private void _onClick_TITLE_R01() {
		if (!mItemUser.isSignin()) {
			_showDialogSignin();
		} else {
			mHandler.sendEmptyMessage(REQ_ALARM);
		}
	}

	/**
	 * Share button only opens the share overlay; the server call happens when a target is picked.
	 */
	private void _onClick_TITLE_R02() {
		if (!mItemUser.isSignin()) {
			_showDialogSignin();
			return;
		}
		// open share-page
		mLayoutShare.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills and shows the synopsis overlay from mItemWork and mAssociations. It calls
	 * mAssociations.size(), so it needs a finished work load.
	 */
	private void _onClick_DETAIL_SCRIPT() {
		/**
		 * mLayoutScript
		 */
		mLayoutScript.setVisibility(View.VISIBLE);
		// mTextScriptGenre
		mTextScriptGenre.setText(getResources().getString(R.string.script_value,
			mItemWork.getGenre()));
		// mTextScriptWeek
		mTextScriptWeek.setText(getResources().getString(R.string.script_value,
			mItemWork.getWeekday(), "연재중"));
		// mTextScriptUpdate
		mTextScriptUpdate.setText(getResources().getString(R.string.script_value,
			mItemWork.getDate()));
		// mImageScriptStars, mTextScriptScore
		int _score = mItemWork.getScoreInt();
		// Lights the first score stars: with a score of 3, stars 0 to 2 are on and 3 and 4 off; a
		// score of 5 or more lights all of them, 0 or less none.
		for (int i=0; i<5; i++) {
			ImageView _star = mImageScriptStars.get(i);
			if (_score > i) {
				_star.setImageResource(R.drawable.ic_score_01_on);
			} else {
				_star.setImageResource(R.drawable.ic_score_01_off);
			}
		}
		mTextScriptScore.setText(getResources().getString(R.string.script_value_score,
			mItemWork.getScore()));
		// mTextScriptAuthor
		mTextScriptAuthor.setText(getResources().getString(R.string.script_author,
			mItemWork.getPainter(), mItemWork.getWriter()));
		// mTextScriptStory
		mTextScriptStory.setText(mItemWork.getStory());
		// Association
		int _size = mAssociations.size();
		// Slots are filled from mAssociations in order; a slot with no association has its button
		// and title hidden, and one with an association shown again.
		if (1 <= _size) {
			ItemWork _work = mAssociations.get(0);
			mTextAssoc1.setText(_work.getTitle());
			mButtonAssoc1.setVisibility(View.VISIBLE);
			mTextAssoc1.setVisibility(View.VISIBLE);
		} else {
			mButtonAssoc1.setVisibility(View.INVISIBLE);
			mTextAssoc1.setVisibility(View.INVISIBLE);
		}
		if (2 <= _size) {
			ItemWork _work = mAssociations.get(1);
			mTextAssoc2.setText(_work.getTitle());
			mButtonAssoc2.setVisibility(View.VISIBLE);
			mTextAssoc2.setVisibility(View.VISIBLE);
		} else {
			mButtonAssoc2.setVisibility(View.INVISIBLE);
			mTextAssoc2.setVisibility(View.INVISIBLE);
		}
		if (3 <= _size) {
			ItemWork _work = mAssociations.get(2);
			mTextAssoc3.setText(_work.getTitle());
			mButtonAssoc3.setVisibility(View.VISIBLE);
			mTextAssoc3.setVisibility(View.VISIBLE);
		} else {
			mButtonAssoc3.setVisibility(View.INVISIBLE);
			mTextAssoc3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the volume at the last list position through the same access checks as a row tap; with
	 * 12 volumes that is position 11, and with none nothing happens.
	 */
	private void _onClick_DETAIL_OPEN() {
		int _size = mItemWork.getVolumeSize();
		if (_size > 0) {
			_doOnActionVolumeSelected(_size-1);
		}
	}

	private void _onClick_SCRIPT_CLOSE() {
		mLayoutScript.setVisibility(View.GONE);
	}

	/**
	 * Switches the screen to an associated work: App receives it, the loaders stop, the lists are
	 * dropped, and REQ_WORK reloads, with _runCMD_WORK picking the new work from App. An idx
	 * outside 0 to size-1 is ignored.
	 */
	private void _onClick_WORK_ASSOC(int idx) {
		int _size = mAssociations.size();
		if (idx < 0 || idx >= _size) return;
		mLayoutScript.setVisibility(View.GONE);
		App.setItemWork(mAssociations.get(idx));
		mItemVolumes = null;
		// The old adapter's loader is stopped before the adapter reference is dropped, since after
		// that nothing here can reach it.
		if (mVolumeListAdapter != null) mVolumeListAdapter.stopVolumeLoader();
		_stopAssocLoader();
		mVolumeListAdapter = null;
		mAssociations = null;
		mHandler.sendEmptyMessage(REQ_WORK);
	}

	private void _onClick_CLOSE_SHARE() {
		mLayoutShare.setVisibility(View.GONE);
	}

	/**
	 * The overlay closes at once; the chosen target opens after the REQ_APP_SHARE round trip,
	 * whether it succeeds or fails.
	 */
	private void _onClick_OPEN_SHARE(int idx) {
		mLayoutShare.setVisibility(View.GONE);
		mShareIDX = idx;
		mHandler.sendEmptyMessage(REQ_APP_SHARE);
	}

	/***************************************************************************
	 * Override Methods
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		// Init Settings
		mLoaded = false;
		mResources = getResources();
		mItemUser = ItemUser.getInstance();
		mServiceAPI = ServiceAPI.getInstance();
		mFileFactory = FileFactory.getInstance();
		mImageFactory = ImageFactory.getInstance();
		// Created with this activity and null; opened on the first resume and closed in onDestroy.
		mXUmengSocial = new XUmengSocial(this, null);

		// Title & Menu
		mButtonBack = (ImageButton) findViewById(R.id.btn_title_l01);
		mButtonBack.setOnClickListener(mOnClickListener);
		mButtonShare = (ImageButton) findViewById(R.id.btn_title_r02);
		mButtonShare.setOnClickListener(mOnClickListener);
		mButtonAlarm = (ImageButton) findViewById(R.id.btn_title_r01);
		mButtonAlarm.setOnClickListener(mOnClickListener);
		TextView _label = (TextView) findViewById(R.id.txt_title);
		_label.setVisibility(View.INVISIBLE);

		// Front
		mImageCover = (ImageView) findViewById(R.id.img_detail_cover);
		mTextTitle = (TextView) findViewById(R.id.txt_detail_title);
		mTextPainter = (TextView) findViewById(R.id.txt_detail_painter);
		mImageStars = new ArrayList<ImageView>();
		mImageStars.add((ImageView) findViewById(R.id.img_detail_score_01));
		mImageStars.add((ImageView) findViewById(R.id.img_detail_score_02));
		mImageStars.add((ImageView) findViewById(R.id.img_detail_score_03));
		mImageStars.add((ImageView) findViewById(R.id.img_detail_score_04));
		mImageStars.add((ImageView) findViewById(R.id.img_detail_score_05));
		mTextScore = (TextView) findViewById(R.id.txt_detail_score);
		mButtonScript = (Button) findViewById(R.id.btn_detail_script);
		mButtonScript.setOnClickListener(mOnClickListener);

		mTextVolume = (TextView) findViewById(R.id.txt_detail_volume);
		mButtonOpen = (Button) findViewById(R.id.btn_detail_open);
		mButtonOpen.setOnClickListener(mOnClickListener);
		mTextVolumeEmpty = (TextView) findViewById(R.id.txt_detail_empty);
		mTextVolumeEmpty.setVisibility(View.GONE);
		mListViewVolume = (ListView) findViewById(R.id.list_volume);

		// SCRIPT
		mLayoutScript = (RelativeLayout) findViewById(R.id.detail_script);
		mButtonScriptClose = (Button) findViewById(R.id.btn_script_close);
		mButtonScriptClose.setOnClickListener(mOnClickListener);
		// - mTextScriptGenre
		mTextScriptGenre = (TextView) findViewById(R.id.txt_script_genre);
		// - mTextScriptWeek
		mTextScriptWeek = (TextView) findViewById(R.id.txt_script_week);
		// - mTextScriptUpdate
		mTextScriptUpdate = (TextView) findViewById(R.id.txt_script_update);
		// - mImageScriptStars, mTextScriptScore
		mImageScriptStars = new ArrayList<ImageView>();
		mImageScriptStars.add((ImageView) findViewById(R.id.img_script_score_01));
		mImageScriptStars.add((ImageView) findViewById(R.id.img_script_score_02));
		mImageScriptStars.add((ImageView) findViewById(R.id.img_script_score_03));
		mImageScriptStars.add((ImageView) findViewById(R.id.img_script_score_04));
		mImageScriptStars.add((ImageView) findViewById(R.id.img_script_score_05));
		mTextScriptScore = (TextView) findViewById(R.id.txt_script_score);
		// - mTextScriptAuthor
		mTextScriptAuthor = (TextView) findViewById(R.id.txt_script_author);
		// - mTextScriptStory
		mTextScriptStory = (TextView) findViewById(R.id.txt_script_story);
		// - Assoc
		mButtonAssoc1 = (ImageButton) findViewById(R.id.btn_work_assoc_1);
		mButtonAssoc1.setOnClickListener(mOnClickListener);
		mButtonAssoc2 = (ImageButton) findViewById(R.id.btn_work_assoc_2);
		mButtonAssoc2.setOnClickListener(mOnClickListener);
		mButtonAssoc3 = (ImageButton) findViewById(R.id.btn_work_assoc_3);
		mButtonAssoc3.setOnClickListener(mOnClickListener);
		mTextAssoc1 = (TextView) findViewById(R.id.txt_work_assoc_1);
		mTextAssoc2 = (TextView) findViewById(R.id.txt_work_assoc_2);
		mTextAssoc3 = (TextView) findViewById(R.id.txt_work_assoc_3);
		mLayoutScript.setVisibility(View.GONE);

		// Share
		mLayoutShare = (RelativeLayout) findViewById(R.id.layout_share_sns);
		mLayoutShare.setOnClickListener(mOnClickListener);
		mButtonSina = (Button) findViewById(R.id.btn_share_sina);
		mButtonSina.setOnClickListener(mOnClickListener);
		mButtonWeixin = (Button) findViewById(R.id.btn_share_weixin);
		mButtonWeixin.setOnClickListener(mOnClickListener);
		mButtonQQ = (Button) findViewById(R.id.btn_share_qq);
		mButtonQQ.setOnClickListener(mOnClickListener);
		mButtonTencent = (Button) findViewById(R.id.btn_share_tencent);
		mButtonTencent.setOnClickListener(mOnClickListener);
		mButtonRenren = (Button) findViewById(R.id.btn_share_renren);
		mButtonRenren.setOnClickListener(mOnClickListener);
		mLayoutShare.setVisibility(View.GONE);

		// Init variables
		mItemVolumes = null;
		mVolumeListAdapter = null;
		mAssociations = null;
		mOptionResume = App.VAL_INT_RESUME_NULL;
		mCMD = CMD_NULL;
		// Not cancelable, so the back key cannot dismiss it while a request runs; each request
		// handler shows it and the result handlers dismiss it.
		mProgress = new ProgressDialog(this, R.style.dialog_transparent);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Order of checks: the first resume loads the work. Later resumes open the viewer after
		// the ad browser, open it after the station only if the user's gold now covers the price,
		// and otherwise reload the work, which covers returns from the viewer and the sign-in
		// screen.
		if (!mLoaded) {
			mXUmengSocial.open();
			mHandler.sendEmptyMessage(REQ_WORK);
		} else if (App.VAL_INT_RESUME_AD == mOptionResume) {
			_openViewer(App.VAL_INT_RESUME_AD);
		} else if (App.VAL_INT_RESUME_GOLD == mOptionResume) {
			ItemVolume _volume = mItemWork.getVolume();
			// If the gold is still short, nothing happens and mOptionResume stays GOLD for the
			// next resume.
			if (mItemUser.mGold >= _volume.mGold) {
				_openViewer(App.VAL_INT_RESUME_GOLD);
			}
		} else {
			mHandler.sendEmptyMessage(REQ_WORK);
		}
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
		// Dismisses the spinner so no dialog stays attached to the destroyed activity, then stops
		// the loaders. The association loader is stopped here only when a volume adapter exists.
		if (mProgress != null) mProgress.dismiss();
		mXUmengSocial.close();
		if (mVolumeListAdapter != null) {
			mVolumeListAdapter.stopVolumeLoader();
			_stopAssocLoader();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Private Operation
	 */
	// For Data Update
	private void _updateWork() {
		// Set first so that onResume treats every later return as a reload or a resume option.
		mLoaded = true;
		// front
		String _fileName = mItemWork.mItemCover.getFileName();
		String _filePath =
			mFileFactory.getFilePath(mItemWork.mWID, _fileName);
		// Uses the cached cover file when present, otherwise the bundled placeholder.
		if (mFileFactory.isFile(mItemWork.mWID, _fileName)) {
			Drawable _drawable = mImageFactory.loadDrawable(_filePath);
			mImageCover.setImageDrawable(_drawable);
		} else {
			mImageCover.setImageResource(R.drawable.img_cover);
		}
		mTextTitle.setText(mItemWork.getTitle());
		mTextPainter.setText(getResources().getString(R.string.work_painter,
			mItemWork.getPainter(), mItemWork.getWriter()));
		int _score = mItemWork.getScoreInt();
		// Same star rule as the synopsis overlay: star i is lit when the integer score exceeds i.
		for (int i=0; i<5; i++) {
			ImageView _star = mImageStars.get(i);
			if (_score > i) {
				_star.setImageResource(R.drawable.ic_score_01_on);
			} else {
				_star.setImageResource(R.drawable.ic_score_01_off);
			}
		}
		mTextScore.setText(getResources().getString(R.string.work_score,
			mItemWork.getScore()));
		mTextVolume.setText(getResources().getString(R.string.detail_volume_info,
			mItemWork.mVolumeCount+"", mItemWork.getGenre()));
		// create volume list
		mItemVolumes = mItemWork.getVolumeList();
		if (mItemVolumes != null && mItemVolumes.size() > 0) {
			mListViewVolume.setVisibility(View.VISIBLE);
			mTextVolumeEmpty.setVisibility(View.GONE);
			// The previous adapter's loader is stopped before the adapter is replaced.
			if (mVolumeListAdapter != null) mVolumeListAdapter.stopVolumeLoader();
			mVolumeListAdapter = new AdapterListVolume(this, mItemVolumes);
			mVolumeListAdapter.setOnActionListener(mOnVolumeActionListener);
			mListViewVolume.setAdapter(mVolumeListAdapter);
			mVolumeListAdapter.startVolumeLoader();
			_startAssocLoader();
		} else {
			mListViewVolume.setVisibility(View.GONE);
			mTextVolumeEmpty.setVisibility(View.VISIBLE);
		}
	}

	// AssocLoader Control
	private void _startAssocLoader() {
		AppLog.i(TAG, "_startAssocLoader()");
		System.gc();
		// A loader still running is cancelled before a new one starts, so at most one association
		// loader is active; a new one starts only for a non-empty list.
		if (mAssocLoader != null && !mAssocLoader.isCancelled()) {
			mAssocLoader.cancel(true);
			mAssocLoader = null;
		}
		if (mAssociations != null && mAssociations.size() > 0) {
			mAssocLoader = new AsyncWorkLoader(mAssociations, mAssocLoadListener);
			mAssocLoader.execute((Void[]) null);
		}
	}

	private void _stopAssocLoader() {
		AppLog.i(TAG, "_stopAssocLoader()");
		// Does nothing when no loader exists.
		if (mAssocLoader != null) {
			mAssocLoader.cancel(true);
			mAssocLoader = null;
		}
	}

	/**
	 * Marks the ad return before leaving, so onResume opens the viewer with the AD option when the
	 * user comes back. If no activity can handle the URL, the exception is caught and only
	 * printed, and mOptionResume stays AD.
	 */
	private void _openBrowser(String url) {
		AppLog.w(TAG, "_openBrowser("+url+")");
		mOptionResume = App.VAL_INT_RESUME_AD;
		try {
			Intent _intent = new Intent("android.intent.action.VIEW");
			Uri _uri = Uri.parse(url);
			_intent.setData(_uri);
			startActivity(_intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reset before leaving so the return from the viewer reloads the work. Type 2 goes to the
	 * CARTOON action, every other type to WEBTOON; resumeOption is passed on as "key_oresume".
	 */
	private void _openViewer(int resumeOption) {
		AppLog.w(TAG, "_openViewer("+resumeOption+")");
		mOptionResume = App.VAL_INT_RESUME_NULL;
		if (2 == mItemWork.getType()) { // Detail -> Viewer
			Intent _intent = new Intent("com.sellador.godaesang.action.CARTOON");
			_intent.putExtra("key_oresume", resumeOption);
			startActivity(_intent);
		} else {
			Intent _intent = new Intent("com.sellador.godaesang.action.WEBTOON");
			_intent.putExtra("key_oresume", resumeOption);
			startActivity(_intent);
		}
	}

	/**
	 *  Show Dialog
	 */
	private void _showDialogSignin() {
		// Positive starts the SIGNIN action; negative and neutral only close the dialog.
		String _title = mResources.getString(R.string.dialog_title_notice);
		String _message = mResources.getString(R.string.dialog_message_signin);
		XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					Intent _intent = new Intent("com.sellador.godaesang.action.SIGNIN");
					startActivity(_intent);
					return;
				}
			}
		});
	}

	// DIALOG_USE_GOLD
	private void _showDialogUseGold(int gold) {
		// Confirming opens the viewer for the volume stored in App by _doOnActionVolumeSelected.
		// It picks the action by type as _openViewer does, but sends no key_oresume extra and
		// leaves mOptionResume unchanged.
		String _title = mResources.getString(R.string.dialog_title_notice);
		String _message = mResources.getString(R.string.dialog_message_use_gold, gold+"");
		XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// Goto Viewer
					if (2 == mItemWork.getType()) { // Detail -> Viewer
						Intent _intent = new Intent("com.sellador.godaesang.action.CARTOON");
						startActivity(_intent);
					} else {
						Intent _intent = new Intent("com.sellador.godaesang.action.WEBTOON");
						startActivity(_intent);
					}
					return;
				}
			}
		});
	}

	// DIALOG_USE_AD
	private void _showDialogUseAD() {
		AppLog.e(TAG, "_showDialogUseAD()");
		// setAD reports whether an ad is available; when it is not, a close-only dialog ends the
		// flow.
		boolean _ad = mItemWork.setAD();
		if (!_ad) { // ad empty
			String _title = mResources.getString(R.string.dialog_title_notice);
			String _message = mResources.getString(R.string.dialog_message_use_ad_none);
			XDialogCommon.show(this, XDialogCommon.TYPE_CLOSE, _title, _message,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						return;
					case DialogInterface.BUTTON_NEUTRAL:
						dialog.dismiss();
						return;
					case DialogInterface.BUTTON_POSITIVE: // OK
						dialog.dismiss();
						return;
					}
				}
			});
			return;
		}
		String _title = mResources.getString(R.string.dialog_title_notice);
		String _message = mResources.getString(R.string.dialog_message_use_ad);
		XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// REQ_AD_PRESSED
					mHandler.sendEmptyMessage(REQ_AD_PRESSED);
					return;
				}
			}
		});
	}

	// DIALOG_USE_GOLD_NONE
	private void _showDialogStation() {
		String _title = mResources.getString(R.string.dialog_title_notice);
		String _message = mResources.getString(R.string.dialog_message_use_gold_none);
		XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// Set before leaving, so on return onResume opens the viewer only if the
					// user's gold covers the volume price.
					mOptionResume = App.VAL_INT_RESUME_GOLD;
					// Goto Station
					Intent _intent = new Intent("com.sellador.godaesang.action.STATION");
					startActivity(_intent);
					return;
				}
			}
		});
	}

	// ALARM SUCCESS
	private void _showDialogAlarm() {
		String _title = "";
		String _message = mResources.getString(R.string.dialog_alarm_success);
		XDialogCommon.show(this, XDialogCommon.TYPE_ALERT, _title, _message,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					return;
				}
			}
		});
	}

	// REQUEST/REPLY ERROR
	private void _showDialogERROR() {
		// Shows the message left by the last ServiceAPI request, which the worker thread made.
		String _title = mResources.getString(R.string.dialog_title_notice);
		String _message = mServiceAPI.getResultMessage();
		XDialogCommon.show(this, XDialogCommon.TYPE_CLOSE, _title, _message,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE:
					return;
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					return;
				case DialogInterface.BUTTON_POSITIVE:
					return;
				}
			}
		});
	}
}

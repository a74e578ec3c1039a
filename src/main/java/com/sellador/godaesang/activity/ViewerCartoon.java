/*
 * Shows one comic volume page by page and moves between the volumes of the current work. Button
 * taps and page gestures post request codes to a main-thread Handler. Each request handler shows
 * the spinner, stores a command in mCmd and starts a new Thread on mRunnable. That thread reads
 * mCmd, makes the service or storage call, and posts REQ_SUCCESS or REQ_FAIL back with the request
 * code in arg1. A successful volume fetch runs _loadVolume, which resets the view and starts async
 * page and banner loaders whose listeners paint images as they arrive; past the last page an ad
 * and score panel replaces the page, and mOptionResume tells onResume whether to refetch on
 * return.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;
import com.sellador.godaesang.data.downloader.AsyncFileLoader;
import com.sellador.godaesang.data.downloader.AsyncPageLoader;
import com.sellador.godaesang.data.item.ItemComment;
import com.sellador.godaesang.data.item.ItemImage;
import com.sellador.godaesang.data.item.ItemObject;
import com.sellador.godaesang.data.item.ItemPage;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.social.XUmengSocial;
import com.sellador.godaesang.widget.PageScrollView;
import com.sellador.godaesang.widget.XDialogCommon;
import com.sellador.godaesang.widget.XDialogScore;

import java.util.ArrayList;

/**
 * Work, user and stored object list come from App and singletons in onCreate; the first volume
 * fetch is sent from onResume, not from onCreate.
 */
public class ViewerCartoon extends Activity {
	private static final String TAG = ViewerCartoon.class.getSimpleName();
	
	private Resources       mResources;
	private ItemUser        mItemUser;
	/**
	 * Stored list read by App.readItemObject; may be null, in which case a bookmark reports
	 * failure and the first load is not recorded.
	 */
	private ItemObject      mItemObject;
	/**
	 * Work shared through App; its volume index, set from mPosition on the worker thread, selects
	 * which volume the fetch asks for.
	 */
	private ItemWork        mItemWork;
	/**
	 * Volume now shown; replaced from mItemWork after each successful fetch on the worker thread,
	 * and read by the listeners, the dialogs and onResume.
	 */
	private ItemVolume      mItemVolume;
	/**
	 * Rebuilt in _loadVolume for each new volume; supplies the current, previous and next page
	 * bitmaps.
	 */
	private ItemPage        mItemPage;
	/**
	 * Replaced on each _startFileLoader call; null until the first volume loads and after
	 * _stopFileLoader.
	 */
	private AsyncPageLoader mAsyncPageLoader;
	private AsyncFileLoader mAsyncBannerLoader;
	private ServiceAPI      mServiceAPI;
	private FileFactory     mFileFactory;
	private ImageFactory    mImageFactory;
	private XUmengSocial     mXUmengSocial;
	private ProgressDialog  mProgress;
	private ProgressBar     mPopLoading;
	private WebView         mWebView;
	
	/**
	 * Holds one of App's VAL_INT_RESUME_* values. onResume uses it to choose between a refetch
	 * with the ad id, a gold recheck, or only a comment-count refresh. It is reset to NULL on each
	 * prev/next tap and in _loadVolume.
	 */
	private int             mOptionResume;
	/**
	 * Index of the volume to fetch next. It starts as the work's current index, is set by the
	 * prev/next taps, and is applied to mItemWork on the worker thread just before the fetch; it
	 * is -1 when a tap found no neighbouring volume.
	 */
	private int             mPosition;
	
	private ImageView       mImgArrow;
	private RelativeLayout  mLayoutTitle;
	private ImageButton     mButtonBack;
	private TextView        mViewTitle;

	private ImageButton     mButtonBookmark;
	private ImageButton     mButtonRecommend;
	
	/**
	 * Display size from App; the unscaled page container size that _doActionZoom multiplies by the
	 * zoom factor.
	 */
	private int             mPageWidth;
	private int             mPageHeight;
	private PageScrollView  mScrollViewPage;
	private RelativeLayout  mContainerPage;
	private ImageView       mImageViewPage;
	
	private LinearLayout    mLayoutBottom;
	private Button          mButtonComment;
	private TextView        mViewPageCurr;
	private TextView        mViewPageTotal;
	private ImageButton     mButtonPrev;
	private ImageButton     mButtonNext;
	
	private LinearLayout    mLayoutAD;
	private ImageView       mViewScore01;
	private ImageView       mViewScore02;
	private ImageView       mViewScore03;
	private ImageView       mViewScore04;
	private ImageView       mViewScore05;
	private TextView        mViewScore;
	private Button          mButtonScore;
	/**
	 * Last value reported by the score dialog's listener and sent by _runCMD_SET_SCORE; it starts
	 * at 0 and keeps its value across dialogs.
	 */
	private int             mScore;
	private ImageButton     mButtonBanner;
	
	private RelativeLayout  mLayoutShare;
	private Button          mButtonSina;
	private Button          mButtonWeixin;
	private Button          mButtonQQ;
	private Button          mButtonTencent;
	private Button          mButtonRenren;
	
	/**
	 * Share target picked from the five buttons, 0 to 4; it is passed to openShare after the share
	 * request returns.
	 */
	private int             mShareIDX;
	
	/**
	 * False until the first successful fetch; onResume uses it to send the first fetch, and
	 * _runCMD_GET_VOLUME uses it to add the work to the stored list only once.
	 */
	private boolean         mLoaded;
	
	/**
	 * Routes every click listener set in onCreate by view id. The share overlay is itself a
	 * target, so a tap on it outside the five buttons closes it.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int _id = v.getId();
			switch( _id ) {
				case R.id.layout_share_sns   : _onClick_CLOSE_SHARE(); break;
				case R.id.btn_share_sina     : _onClick_OPEN_SHARE(0); break;
				case R.id.btn_share_weixin   : _onClick_OPEN_SHARE(1); break;
				case R.id.btn_share_qq       : _onClick_OPEN_SHARE(2); break;
				case R.id.btn_share_tencent  : _onClick_OPEN_SHARE(3); break;
				case R.id.btn_share_renren   : _onClick_OPEN_SHARE(4); break;
				
				case R.id.btn_title_l01      : _onClick_TITLE_L01();   break;
				case R.id.btn_title_r02      : _onClick_TITLE_R02();   break;
				case R.id.btn_title_r01      : _onClick_TITLE_R01();   break;
				case R.id.btn_viewer_banner  : _doOnClick_VIEWER_BANNER(); break;
				case R.id.btn_viewer_score   : _doOnClick_VIEWER_SCORE(); break;
				case R.id.btn_comment        : _onClick_COMMENT();     break;
				case R.id.btn_volume_prev    : _doOnClick_VOLUME_PREV(); break;
				case R.id.btn_volume_next    : _doOnClick_VOLUME_NEXT(); break;
				
				default: break;
			}
		}
	};
	
	private void _onClick_TITLE_L01() {
		finish();
	}
	
	private void _onClick_TITLE_R02() {
		mHandler.sendEmptyMessage(REQ_SET_BOOKMARK);
	}
	
	/**
	 * Sharing needs a signed-in user; otherwise the sign-in dialog is offered and the overlay
	 * stays hidden.
	 */
	private void _onClick_TITLE_R01() {
		if (!mItemUser.isSignin()) {
			_showDialogSignin();
		} else {
			mLayoutShare.setVisibility(View.VISIBLE);
		}
	}
	
	private void _onClick_COMMENT() {
		// The volume is published through App before the comment screen starts; the work and
		// volume ids also travel as extras.
		App.setItemVolume( mItemVolume );
		
		Intent _intent = new Intent( "com.sellador.godaesang.action.COMMENT" );
		_intent.putExtra( "key_wid", mItemVolume.mWID );
		_intent.putExtra( "key_vid", mItemVolume.mVID );
		startActivity( _intent );
	}
	
	/**
	 * Moves to the previous volume. A volume already read or with status 201 opens directly.
	 * Otherwise the user must be signed in, status 203 offers the ad route, and status 202 offers
	 * the gold when it covers the price, else the station.
	 */
	private void _doOnClick_VOLUME_PREV() {
		mPosition = mItemWork.getVolumeIndexPrev();
		
		// -1 means no earlier volume exists. mPosition then holds -1 and the volume on screen
		// stays as it is.
		if( -1 == mPosition ) {
			Toast.makeText( this, R.string.msg_volume_first, Toast.LENGTH_SHORT ).show();
		} else {
			// Clears any pending ad or gold resume, so a later onResume only refreshes comments
			// unless a dialog below sets a new flag.
			mOptionResume = App.VAL_INT_RESUME_NULL;
			ItemVolume _volume = mItemWork.getVolume( mPosition );
			
			if (_volume.mIsRead || ItemVolume.PSTAT_FREE == _volume.mPStat) {
				// The fetch moves mItemWork's index to mPosition on the worker thread. The dialogs
				// in the branches below start the fetch only after the user confirms.
				mHandler.sendEmptyMessage( REQ_GET_VOLUME );
			} else {
				if (!mItemUser.isSignin()) {
					_showDialogSignin();
				} else {
					if (ItemVolume.PSTAT_CFREE == _volume.mPStat) {
						_showDialogUseAD();
					} else if (ItemVolume.PSTAT_PAY == _volume.mPStat) {
						_showDialogPay( _volume );
					}
				}
			}
		}
	}
	
	/**
	 * Mirror of _doOnClick_VOLUME_PREV for the following volume, with the same read, sign-in, ad
	 * and pay branches.
	 */
	private void _doOnClick_VOLUME_NEXT() {
		mPosition = mItemWork.getVolumeIndexNext();
		
		if( -1 == mPosition ) {
			Toast.makeText( this, R.string.msg_volume_last, Toast.LENGTH_SHORT ).show();
		} else {
			mOptionResume = App.VAL_INT_RESUME_NULL;
			ItemVolume _volume = mItemWork.getVolume( mPosition );
			
			if (_volume.mIsRead || ItemVolume.PSTAT_FREE == _volume.mPStat) {
				mHandler.sendEmptyMessage( REQ_GET_VOLUME );
			} else {
				if (!mItemUser.isSignin()) {
					_showDialogSignin();
				} else {
					if (ItemVolume.PSTAT_CFREE == _volume.mPStat) {
						_showDialogUseAD();
					} else if (ItemVolume.PSTAT_PAY == _volume.mPStat) {
						_showDialogPay( _volume );
					}
				}
			}
		}
	}
	
	private void _doOnClick_VIEWER_BANNER() {
		// The banner tap goes through the handler so the press can be reported before the link
		// opens.
		mHandler.sendEmptyMessage( REQ_AD_PRESSED1 );
	}
	
	private void _doOnClick_VIEWER_SCORE() {
		// Scoring needs a signed-in user; a signed-out user gets the sign-in dialog instead of the
		// score dialog.
		if (!mItemUser.isSignin()) {
			_showDialogSignin();
		} else {
			_showDialogScore();
		}
	}
	
	private void _doOnClick_SET_POSITION( int position ) {
	}
	
	private void _onClick_CLOSE_SHARE() {
		mLayoutShare.setVisibility( View.GONE );
	}
	
	private void _onClick_OPEN_SHARE(int idx) {
		// The overlay hides first. The target is stored because both the success and the failure
		// path of the share request open the share with mShareIDX.
		mLayoutShare.setVisibility( View.GONE );
		
		mShareIDX = idx;
		mHandler.sendEmptyMessage( REQ_APP_SHARE );
	}
	
	/**
	 * Request codes. They are the Handler's what values, and they also travel in arg1 of
	 * REQ_SUCCESS and REQ_FAIL to name which request finished.
	 */
	private final int REQ_GET_VOLUME       = 101;
	private final int REQ_GET_VOLUME_ADID  = 102;
	private final int REQ_SET_BOOKMARK     = 201;
	private final int REQ_SET_SCORE        = 301;
	private final int REQ_AD_PRESSED1      = 401;
	private final int REQ_AD_PRESSED2      = 402;
	private final int REQ_APP_SHARE        = 501;
	private final int REQ_SUCCESS          = 901;
	private final int REQ_FAIL             = 902;
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ) {
				case REQ_GET_VOLUME      : _handleREQ_GET_VOLUME();              break;
				case REQ_GET_VOLUME_ADID : _handleREQ_GET_VOLUME_ADID();         break;
				case REQ_SET_BOOKMARK    : _handleREQ_SET_BOOKMARK();            break;
				case REQ_SET_SCORE       : _handleREQ_SET_SCORE();               break;
				case REQ_AD_PRESSED1     : _handleREQ_AD_PRESSED1();             break;
				case REQ_AD_PRESSED2     : _handleREQ_AD_PRESSED2();             break;
				case REQ_APP_SHARE       : _handleREQ_APP_SHARE();               break;
				case REQ_SUCCESS         : _handleREQ_SUCCESS( msg.arg1 );       break;
				case REQ_FAIL            : _handleREQ_FAIL( msg.arg1 );          break;
				default : break;
			}
		}
	};
	
	/**
	 * Command codes match the request values. mCmd holds one for the next worker thread to read,
	 * and goes back to CMD_IDLE when a result arrives.
	 */
	private final int CMD_IDLE             = 100;
	private final int CMD_GET_VOLUME       = 101;
	private final int CMD_GET_VOLUME_ADID  = 102;
	private final int CMD_SET_BOOKMARK     = 201;
	private final int CMD_SET_SCORE        = 301;
	private final int CMD_AD_PRESSED1      = 401;
	private final int CMD_AD_PRESSED2      = 402;
	private final int CMD_APP_SHARE        = 501;
	
	/**
	 * Written on the main thread just before each Thread starts, and read once at the top of
	 * mRunnable.run.
	 */
	private       int mCmd;
	private void _setCommand( int cmd  ) { mCmd = cmd; }
	private int  _getCommand(     ) { return mCmd; }
	
	/**
	 * Each REQ_ handler follows the same order: show the spinner, set the command, then start a
	 * fresh thread on the shared mRunnable. The command must be set before start because run()
	 * reads it when the thread begins.
	 */
	private void _handleREQ_GET_VOLUME() {
		if( mProgress != null ) { mProgress.show(); }
		_setCommand( CMD_GET_VOLUME );
		
		Thread _thread = new Thread( mRunnable );
		_thread.start();
	}
	
	/**
	 * Same as the plain fetch, but the worker passes the work's ad id; it is used after the user
	 * returns from the ad.
	 */
	private void _handleREQ_GET_VOLUME_ADID() {
		if( mProgress != null ) { mProgress.show(); }
		_setCommand( CMD_GET_VOLUME_ADID );
		
		Thread _thread = new Thread( mRunnable );
		_thread.start();
	}
	
	private void _handleREQ_SET_BOOKMARK() {
		if( mProgress != null ) { mProgress.show(); }
		_setCommand( CMD_SET_BOOKMARK );
		
		Thread _thread = new Thread( mRunnable );
		_thread.start();
	}
	
	private void _handleREQ_SET_SCORE() {
		if( mProgress != null ) { mProgress.show(); }
		_setCommand( CMD_SET_SCORE );
		
		Thread _thread = new Thread( mRunnable );
		_thread.start();
	}
	
	private void _handleREQ_AD_PRESSED1() {
		// A signed-out user goes straight to the volume's ad link with no report. A signed-in
		// user's press is reported first, and the link opens on success and on failure alike.
		if (!mItemUser.isSignin()) {
			_openBrowser(mItemVolume.mADAction);
		} else {
			if( mProgress != null ) { mProgress.show(); }
			_setCommand( CMD_AD_PRESSED1 );
			
			Thread _thread = new Thread( mRunnable );
			_thread.start();
		}
	}
	
	private void _handleREQ_AD_PRESSED2() {
		// Reached only after the user confirms the ad dialog; the worker reports the work-level ad
		// picked by setAD.
		if( mProgress != null ) { mProgress.show(); }
		_setCommand( CMD_AD_PRESSED2 );
		
		Thread _thread = new Thread( mRunnable );
		_thread.start();
	}
	
	private void _handleREQ_APP_SHARE() {
		// The share is reported to the service before the chosen share target opens.
		if( mProgress != null ) { mProgress.show(); }
		_setCommand( CMD_APP_SHARE );
		
		Thread _thread = new Thread( mRunnable );
		_thread.start();
	}
	
	/**
	 * Runs on the UI thread for each finished request. It hides the spinner, returns the command
	 * to idle, then reacts to the request code carried in arg1.
	 */
	private void _handleREQ_SUCCESS( int req ) {
		if( mProgress != null ) { mProgress.dismiss(); }
		_setCommand( CMD_IDLE );
		
		switch( req ) {
			case REQ_GET_VOLUME      :
			// Both fetch variants end in _loadVolume, which reads the mItemVolume set by the
			// worker.
			case REQ_GET_VOLUME_ADID : _loadVolume(); break;
			case REQ_SET_BOOKMARK    : _showDialogBookmark(); break;
			case REQ_SET_SCORE       : {
				// Marks the volume voted and redraws the five stars from getScore. A score of 3
				// lights the first three stars and dims the last two; a value outside 0 to 5
				// leaves the stars unchanged.
				mItemVolume.mIsVoted = true;
				
				int _score = mItemVolume.getScore();
				
				if (0 == _score) {
					mViewScore01.setImageResource( R.drawable.ic_score_02_off );
					mViewScore02.setImageResource( R.drawable.ic_score_02_off );
					mViewScore03.setImageResource( R.drawable.ic_score_02_off );
					mViewScore04.setImageResource( R.drawable.ic_score_02_off );
					mViewScore05.setImageResource( R.drawable.ic_score_02_off );
				} else if (1 == _score) {
					mViewScore01.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore02.setImageResource( R.drawable.ic_score_02_off );
					mViewScore03.setImageResource( R.drawable.ic_score_02_off );
					mViewScore04.setImageResource( R.drawable.ic_score_02_off );
					mViewScore05.setImageResource( R.drawable.ic_score_02_off );
				} else if (2 == _score) {
					mViewScore01.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore02.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore03.setImageResource( R.drawable.ic_score_02_off );
					mViewScore04.setImageResource( R.drawable.ic_score_02_off );
					mViewScore05.setImageResource( R.drawable.ic_score_02_off );
				} else if (3 == _score) {
					mViewScore01.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore02.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore03.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore04.setImageResource( R.drawable.ic_score_02_off );
					mViewScore05.setImageResource( R.drawable.ic_score_02_off );
				} else if (4 == _score) {
					mViewScore01.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore02.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore03.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore04.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore05.setImageResource( R.drawable.ic_score_02_off );
				} else if (5 == _score) {
					mViewScore01.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore02.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore03.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore04.setImageResource( R.drawable.ic_score_02_on  );
					mViewScore05.setImageResource( R.drawable.ic_score_02_on  );
				}
				
				mViewScore.setText( mItemVolume.mScore );
				// Disabling the button stops this volume from being scored again; _loadVolume
				// enables it only for volumes not yet voted.
				mButtonScore.setText( R.string.viewer_score_done );
				mButtonScore.setEnabled( false );
				
				break;
			}
			case REQ_AD_PRESSED1    : _openBrowser(mItemVolume.mADAction); break;
			case REQ_AD_PRESSED2    : {
				// After the press is recorded, the work's ad URL opens. The AD flag makes the next
				// onResume refetch the volume at mPosition with the work's ad id.
				mOptionResume = App.VAL_INT_RESUME_AD; // 광고본 확인 연장표시
				
				_openBrowser(mItemWork.getADURL());
				
				break;
			}
			// The share opens only after the service has counted it.
			case REQ_APP_SHARE      : mXUmengSocial.openShare(mShareIDX); break;
			default : break;
		}
	}
	
	private void _handleREQ_FAIL( int req ) {
		// For volume and score errors a dialog shows the service's result message. For the ad
		// press and the share, the message is only toasted and the browser or share still opens,
		// so the user's action goes ahead.
		if( mProgress != null ) { mProgress.dismiss(); }
		_setCommand( CMD_IDLE );
		
		switch( req ) {
			case REQ_GET_VOLUME      :
			case REQ_GET_VOLUME_ADID :  _showDialogERROR(); break;
			case REQ_SET_BOOKMARK    : Toast.makeText( this, R.string.msg_fail_bookmark, Toast.LENGTH_SHORT ).show(); break;
			case REQ_SET_SCORE       : _showDialogERROR(); break;
			case REQ_AD_PRESSED1     : Toast.makeText( this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT ).show(); _openBrowser(mItemVolume.mADAction); break;
			case REQ_AD_PRESSED2     : _showDialogERROR(); break;
			case REQ_APP_SHARE       : Toast.makeText( this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT ).show(); mXUmengSocial.openShare(mShareIDX); break;
			default : break;
		}
	}
	
	/**
	 * One runnable is reused by every worker thread. It dispatches on the command read at start,
	 * and an idle or unknown command does nothing.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			int _cmd = _getCommand();
			switch( _cmd ) {
				case CMD_GET_VOLUME      : _runCMD_GET_VOLUME();       break;
				case CMD_GET_VOLUME_ADID : _runCMD_GET_VOLUME_ADID();  break;
				case CMD_SET_BOOKMARK    : _runCMD_SET_BOOKMARK();     break;
				case CMD_SET_SCORE       : _runCMD_SET_SCORE();        break;
				case CMD_AD_PRESSED1     : _runCMD_AD_PRESSED1();      break;
				case CMD_AD_PRESSED2     : _runCMD_AD_PRESSED2();      break;
				case CMD_APP_SHARE       : _runCMD_APP_SHARE();        break;
				default : break;
			}
		}
	};
	
	/**
	 * Points mItemWork at mPosition, then asks the service for that volume with a null third
	 * argument. On success the fetched volume becomes current, its comment count is read, and on
	 * the first load the work is added to the stored list and written. Any exception is caught and
	 * reported as a failure without a result code in arg2.
	 */
	private void _runCMD_GET_VOLUME() {
		try {
			mItemWork.setVolumeIndex( mPosition );

			boolean _success = mServiceAPI.reqGET_VOLUME(mItemUser, mItemWork.getVolume(), null);

			if( !_success ) {
				Message _msg = mHandler.obtainMessage();
					_msg.what = REQ_FAIL;
					_msg.arg1 = REQ_GET_VOLUME;
					_msg.arg2 = mServiceAPI.getResultCode();
				mHandler.sendMessage( _msg );
				
			} else {
				mItemVolume = mItemWork.getVolume();
				
				ItemComment _itemComment = new ItemComment( mItemVolume.mWID, mItemVolume.mVID );
				// This call runs synchronously on the worker thread, and mTotal is read right
				// after it. The comment count that _loadVolume puts on the button comes from this
				// request for page 0.
				mServiceAPI.reqGET_REVIEW_VOLUME( _itemComment, 0, this );
				mItemVolume.mComments = _itemComment.mTotal;
				
				// mLoaded is still false only before the first successful load, so the work is
				// added and written once per activity; later volume changes skip this.
				if (!mLoaded && null != mItemObject) {
					mItemObject.add( mItemWork );
					App.writeItemObject();
				}
				
				Message _msg = mHandler.obtainMessage();
					_msg.what = REQ_SUCCESS;
					_msg.arg1 = REQ_GET_VOLUME;
				mHandler.sendMessage( _msg );
			}
		} catch( Exception e ) {
			e.printStackTrace();
			
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_FAIL;
				_msg.arg1 = REQ_GET_VOLUME;
			mHandler.sendMessage( _msg );
		}
	}

	/**
	 * Same steps as _runCMD_GET_VOLUME but with the work's ad id passed. It does not touch the
	 * stored list and puts no result code in arg2.
	 */
	private void _runCMD_GET_VOLUME_ADID() {
		try {
			mItemWork.setVolumeIndex( mPosition );
			
			boolean _success = mServiceAPI.reqGET_VOLUME(mItemUser, mItemWork.getVolume(), mItemWork.getADID());
			
			if( !_success ) {
				Message _msg = mHandler.obtainMessage();
					_msg.what = REQ_FAIL;
					_msg.arg1 = REQ_GET_VOLUME_ADID;
				mHandler.sendMessage( _msg );
				
			} else {
				mItemVolume = mItemWork.getVolume();
				
				ItemComment _itemComment = new ItemComment( mItemVolume.mWID, mItemVolume.mVID );
				mServiceAPI.reqGET_REVIEW_VOLUME( _itemComment, 0, this );
				mItemVolume.mComments = _itemComment.mTotal;
				
				Message _msg = mHandler.obtainMessage();
					_msg.what = REQ_SUCCESS;
					_msg.arg1 = REQ_GET_VOLUME_ADID;
				mHandler.sendMessage( _msg );
			}
		} catch( Exception e ) {
			e.printStackTrace();
			
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_FAIL;
				_msg.arg1 = REQ_GET_VOLUME_ADID;
			mHandler.sendMessage( _msg );
		}
	}
	
	/**
	 * Runs off the main thread because writeItemObject persists the list. This path reports
	 * failure only when no stored object list was read.
	 */
	private void _runCMD_SET_BOOKMARK() {
		if (null != mItemObject) {
			mItemObject.add( mItemVolume );
			App.writeItemObject();
		}
		
		Message _msg = mHandler.obtainMessage();
			_msg.what = (null != mItemObject) ? REQ_SUCCESS : REQ_FAIL;
			_msg.arg1 = REQ_SET_BOOKMARK;
		mHandler.sendMessage( _msg );
	}
	
	/**
	 * Sends the score last reported by the dialog. It has no catch, unlike the fetches, and
	 * carries the service result code in arg2 on failure.
	 */
	private void _runCMD_SET_SCORE() {
		boolean _success = mServiceAPI.reqSET_SCORE_VOLUME( mItemUser, mItemVolume, mScore );

		if( !_success ) {
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_FAIL;
				_msg.arg1 = REQ_SET_SCORE;
				_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage( _msg );
            
        } else {
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_SUCCESS;
				_msg.arg1 = REQ_SET_SCORE;
			mHandler.sendMessage( _msg );
		}
	}
	
	private void _runCMD_AD_PRESSED1() {
		// Reports a press on the volume's own banner ad, using the volume's ad id.
		boolean _success = mServiceAPI.reqSET_AD_PRESS(mItemUser, mItemVolume.mADID);
		
		if (_success) {
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_SUCCESS;
				_msg.arg1 = REQ_AD_PRESSED1;
			mHandler.sendMessage( _msg );
		} else {
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_FAIL;
				_msg.arg1 = REQ_AD_PRESSED1;
				_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage( _msg );
		}
	}
	
	private void _runCMD_AD_PRESSED2() {
		// Reports a press on the work-level ad that setAD prepared, using the work's ad id.
		boolean _success = mServiceAPI.reqSET_AD_PRESS(mItemUser, mItemWork.getADID());
		
		if (_success) {
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_SUCCESS;
				_msg.arg1 = REQ_AD_PRESSED2;
			mHandler.sendMessage( _msg );
		} else {
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_FAIL;
				_msg.arg1 = REQ_AD_PRESSED2;
				_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage( _msg );
		}
	}
	
	private void _runCMD_APP_SHARE() {
		// The share opens on either outcome, so this request only records the share with the
		// service.
		boolean _success = mServiceAPI.reqSET_APP_SHARE( mItemUser );
		
		if( _success ) {
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_SUCCESS;
				_msg.arg1 = REQ_APP_SHARE;

			mHandler.sendMessage( _msg );
		} else {
			Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_FAIL;
				_msg.arg1 = REQ_APP_SHARE;
			mHandler.sendMessage( _msg );
		}
	}
	
	/**
	 * Any gesture first hides the hint arrow shown at start. Scroll values arrive as floats and
	 * are cut to int; for a zoom, arg1 is the scale factor.
	 */
	private final PageScrollView.OnActionListener mOnActionListener = new PageScrollView.OnActionListener() {
		@Override
		public void onAction(int action, MotionEvent e1, MotionEvent e2, float arg1, float arg2) {
			if (View.VISIBLE == mImgArrow.getVisibility()) {
				mImgArrow.setVisibility( View.GONE );
			}
			
			switch( action ) {
				case PageScrollView.ACTION_TAP : _doActionPageTap(); break;
				case PageScrollView.ACTION_PREV : _doActionPagePrev(); break;
				case PageScrollView.ACTION_NEXT : _doActionPageNext(); break;
				case PageScrollView.ACTION_SCROLL : _doActionScroll( (int)arg1, (int)arg2 ); break;
				case PageScrollView.ACTION_ZOOM : _doActionZoom( arg1 ); break;
				default: break;
			}
		}
	};
	
	private void _doActionScroll( int x, int y ) {
	}
	
	/**
	 * Toggles the title bar and the bottom bar together, keyed on the title bar's visibility, so
	 * the two always match.
	 */
	private void _doActionPageTap() {
		if( View.GONE == mLayoutTitle.getVisibility() ) {
			mLayoutTitle .setVisibility( View.VISIBLE );
			mLayoutBottom.setVisibility( View.VISIBLE );
		} else {
			mLayoutTitle .setVisibility( View.GONE );
			mLayoutBottom.setVisibility( View.GONE );
		}
	}
	
	private void _doActionZoom( float scaleFactor ) {
		// Resizes the page container to the display size times the factor. A 1080x1920 display at
		// factor 1.5 gives a 1620x2880 container, and the int cast drops any fraction.
		int _width  = (int)(mPageWidth *scaleFactor);
		int _height = (int)(mPageHeight*scaleFactor);

		ViewGroup.LayoutParams _param = mContainerPage.getLayoutParams();
			_param.width  = _width;
			_param.height = _height;
		mContainerPage.setLayoutParams( _param );
	}
	
	private void _doActionPagePrev() {
		// On the first page nothing turns: the ad panel is hidden, the page is shown, and the bars
		// toggle instead.
		if( mItemVolume.checkIsFirstPage() ) {
			mLayoutAD.setVisibility( View.GONE );
			mImageViewPage.setVisibility( View.VISIBLE );
			_doActionPageTap();
			
		} else {
			Bitmap _bitmap;
			// While the ad panel is showing, a previous action shows getBitmapCurr rather than
			// getBitmapPrev, returning from the panel to the page it followed.
			if (View.VISIBLE == mLayoutAD.getVisibility()) {
				_bitmap = mItemPage.getBitmapCurr();
			} else {
				_bitmap = mItemPage.getBitmapPrev();
			}
			
			mLayoutAD.setVisibility( View.GONE );
			mImageViewPage.setVisibility( View.VISIBLE );
			
			int _pageCur;
			if( _bitmap != null ) {
				// The page background takes the bitmap's bottom-left pixel colour, so the area
				// around a scaled page matches the page edge; this needs a bitmap at least one
				// pixel high.
				int _color = _bitmap.getPixel(0, _bitmap.getHeight() - 1);
				
				mImageViewPage.setBackgroundColor( _color );
				mImageViewPage.setImageBitmap( _bitmap );
				mPopLoading.setVisibility( View.INVISIBLE );
			} else {
				mImageViewPage.setBackgroundResource( R.drawable.img_page );
				mImageViewPage.setImageResource( R.color.empty );
				mPopLoading.setVisibility( View.VISIBLE );
			}
			
			// The page number shown is one-based: page index 0 displays as 1.
			_pageCur = mItemVolume.getPageIndex() + 1;
			
			mViewPageCurr.setText( _pageCur + "" );
		}
	}
	
	private void _doActionPageNext() {
		// Past the last page, the ad panel replaces the page image. The banner button shows only
		// when the volume has an ad link, the stars show the volume's score, and the web ad loads
		// only when an address exists; the bars then toggle.
		if( mItemVolume.checkIsLastPage() ) {
			mImageViewPage.setVisibility( View.GONE );
			mLayoutAD.setVisibility( View.VISIBLE );
			
			if( mItemVolume.mADAction == null ) {
				mButtonBanner.setVisibility( View.GONE );
			} else {
				mButtonBanner.setVisibility( View.VISIBLE );
			}

			int _score = mItemVolume.getScore();
			if( 0 == _score ) {
				mViewScore01.setImageResource( R.drawable.ic_score_02_off );
				mViewScore02.setImageResource( R.drawable.ic_score_02_off );
				mViewScore03.setImageResource( R.drawable.ic_score_02_off );
				mViewScore04.setImageResource( R.drawable.ic_score_02_off );
				mViewScore05.setImageResource( R.drawable.ic_score_02_off );
			} else if( 1 == _score ) {
				mViewScore01.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore02.setImageResource( R.drawable.ic_score_02_off );
				mViewScore03.setImageResource( R.drawable.ic_score_02_off );
				mViewScore04.setImageResource( R.drawable.ic_score_02_off );
				mViewScore05.setImageResource( R.drawable.ic_score_02_off );
			} else if( 2 == _score ) {
				mViewScore01.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore02.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore03.setImageResource( R.drawable.ic_score_02_off );
				mViewScore04.setImageResource( R.drawable.ic_score_02_off );
				mViewScore05.setImageResource( R.drawable.ic_score_02_off );
			} else if( 3 == _score ) {
				mViewScore01.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore02.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore03.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore04.setImageResource( R.drawable.ic_score_02_off );
				mViewScore05.setImageResource( R.drawable.ic_score_02_off );
			} else if( 4 == _score ) {
				mViewScore01.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore02.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore03.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore04.setImageResource( R.drawable.ic_score_02_on  );
				mViewScore05.setImageResource( R.drawable.ic_score_02_off );
			} else if( 5 == _score ) {
				mViewScore01.setImageResource( R.drawable.ic_score_02_on );
				mViewScore02.setImageResource( R.drawable.ic_score_02_on );
				mViewScore03.setImageResource( R.drawable.ic_score_02_on );
				mViewScore04.setImageResource( R.drawable.ic_score_02_on );
				mViewScore05.setImageResource( R.drawable.ic_score_02_on );
			}
			
			mViewScore.setText( mItemVolume.mScore );
			
			if( mItemVolume.mWebADAddress == null ) {
				mWebView.setVisibility( View.GONE );
			} else {
				mWebView.setVisibility( View.VISIBLE );
				mWebView.loadUrl( mItemVolume.mWebADAddress );
			}
			
			_doActionPageTap();
		} else {
			// Otherwise the next page bitmap is shown the same way as in _doActionPagePrev, with
			// the placeholder and spinner when it is not loaded yet.
			mLayoutAD.setVisibility( View.GONE );
			mImageViewPage.setVisibility( View.VISIBLE );
			
			Bitmap _bitmap = mItemPage.getBitmapNext();
			
			int _pageCur;
			if( _bitmap != null ) {
				int _color = _bitmap.getPixel(0, _bitmap.getHeight() - 1);
				
				mImageViewPage.setBackgroundColor( _color );
				mImageViewPage.setImageBitmap( _bitmap );
				mPopLoading.setVisibility( View.INVISIBLE );
			} else {
				mImageViewPage.setBackgroundResource( R.drawable.img_page );
				mImageViewPage.setImageResource( R.color.empty );
				mPopLoading.setVisibility( View.VISIBLE );
			}
			
			_pageCur = mItemVolume.getPageIndex() + 1;
			
			mViewPageCurr.setText( _pageCur + "" );
		}
	}
	
	private final AsyncPageLoader.OnLoadListener mOnPageLoadListener = new AsyncPageLoader.OnLoadListener() {
		@Override
		public void onLoadDone(int idx) {
			// Only a non-null bitmap from updateBitmap(idx) replaces the page image and hides the
			// spinner; a null result leaves the screen as it is.
			Bitmap _bitmap = mItemPage.updateBitmap( idx );
			
			if( _bitmap != null ) {
				mPopLoading.setVisibility( View.GONE );
				
				int _color = _bitmap.getPixel(0, _bitmap.getHeight() - 1);
				
				mImageViewPage.setBackgroundColor( _color );
				mImageViewPage.setImageBitmap( _bitmap );
			}
		}
		
		@Override
		public void onLoadComplete() {
			// After the loader finishes, the spinner is hidden even when the page on screen never
			// got a bitmap.
			mPopLoading.setVisibility( View.GONE );
		}
	};
	
	private final AsyncFileLoader.OnLoadListener mOnBannerLoadListener = new AsyncFileLoader.OnLoadListener() {
		@Override
		public void onLoadDone(int idx) {
			// Falls back to the bundled ad image when the banner file is not on disk, or when the
			// volume now held has no banner image.
			String _fileName = ( mItemVolume.mADImage != null ) ? mItemVolume.mADImage.getFileName() : null;
			String _filePath = mFileFactory.getFilePath( _fileName );
			
			if( _fileName != null && mFileFactory.isFile(_fileName ) ) {
				Drawable _drawable = mImageFactory.loadDrawable( _filePath );
				mButtonBanner.setImageDrawable( _drawable );
			} else {
				mButtonBanner.setImageResource( R.drawable.img_ad );
			}
		}
		
		@Override
		public void onLoadComplete() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setContentView( R.layout.viewer_cartoon );
		
		mLoaded = false;
		
		mResources   = getResources();
		mItemUser    = ItemUser.getInstance();
		mServiceAPI  = ServiceAPI.getInstance();
		
		// May be null; the bookmark path and the first-load recording both check for that.
		mItemObject  = App.readItemObject();
		mItemWork    = App.getItemWork();
		mFileFactory = FileFactory.getInstance();
		mImageFactory = ImageFactory.getInstance();
		
		mXUmengSocial   = new XUmengSocial( this, null );
		
		mPopLoading = (ProgressBar) findViewById( R.id.pop_loading_car );
		mPopLoading.setVisibility( View.GONE );
		
		mImgArrow = (ImageView) findViewById( R.id.img_arrow_car );
		mImgArrow.setVisibility( View.VISIBLE );
		
		mLayoutTitle = (RelativeLayout) findViewById( R.id.title );
			mButtonBack = (ImageButton) findViewById( R.id.btn_title_l01 );
			mButtonBack.setImageResource( R.drawable.ic_back_01 );
			mButtonBack.setOnClickListener( mOnClickListener );
		
			mViewTitle = (TextView) findViewById( R.id.txt_title );
		
			mButtonBookmark = (ImageButton) findViewById( R.id.btn_title_r02 );
			mButtonBookmark.setImageResource( R.drawable.ic_bookmark_01 );
			mButtonBookmark.setOnClickListener( mOnClickListener );
		
			mButtonRecommend = (ImageButton) findViewById( R.id.btn_title_r01 );
			mButtonRecommend.setImageResource( R.drawable.ic_recommend_01 );
			mButtonRecommend.setOnClickListener( mOnClickListener );
		
		mLayoutTitle.setVisibility( View.GONE );
		
		mLayoutBottom = (LinearLayout) findViewById( R.id.viewer_bottom );
			mButtonComment = (Button) findViewById( R.id.btn_comment );
			mButtonComment.setText( mResources.getString(R.string.viewer_comment, "0") );
			mButtonComment.setOnClickListener( mOnClickListener );
		
			mViewPageCurr  = (TextView) findViewById( R.id.txt_page_curr  ); mViewPageCurr .setText( "0" );
			mViewPageTotal = (TextView) findViewById( R.id.txt_page_total ); mViewPageTotal.setText( "0" );
		
			mButtonPrev = (ImageButton) findViewById( R.id.btn_volume_prev );
			mButtonPrev.setOnClickListener( mOnClickListener );
			mButtonNext = (ImageButton) findViewById( R.id.btn_volume_next );
			mButtonNext.setOnClickListener( mOnClickListener );
		
		mLayoutBottom.setVisibility( View.GONE );
		
		mPageWidth   = App.getDisplayWidth();
		mPageHeight  = App.getDisplayHeight();
		
		mScrollViewPage = (PageScrollView) findViewById( R.id.scroll_page_car );
		mContainerPage  = (RelativeLayout) findViewById( R.id.container_page_car );
		mImageViewPage  = (ImageView)      findViewById( R.id.img_page_car );
		mAsyncPageLoader = null;
		
		mLayoutAD = (LinearLayout) findViewById( R.id.viewer_ad );
			mViewScore01 = (ImageView) findViewById( R.id.img_viewer_score_01 );
			mViewScore02 = (ImageView) findViewById( R.id.img_viewer_score_02 );
			mViewScore03 = (ImageView) findViewById( R.id.img_viewer_score_03 );
			mViewScore04 = (ImageView) findViewById( R.id.img_viewer_score_04 );
			mViewScore05 = (ImageView) findViewById( R.id.img_viewer_score_05 );
			
			mViewScore = (TextView) findViewById( R.id.txt_viewer_score );
			
			mButtonScore = (Button) findViewById( R.id.btn_viewer_score );
			mButtonScore.setOnClickListener( mOnClickListener );
			
			mButtonBanner = (ImageButton) findViewById( R.id.btn_viewer_banner );
			mButtonBanner.setOnClickListener( mOnClickListener );
			
			mWebView = (WebView) findViewById( R.id.web_viewer_url );
		
		mLayoutAD.setVisibility( View.GONE );
		mAsyncBannerLoader = null;
		
		mLayoutShare = (RelativeLayout) findViewById( R.id.layout_share_sns );
			mLayoutShare.setOnClickListener(mOnClickListener);
			
			mButtonSina   = (Button) findViewById( R.id.btn_share_sina    ); mButtonSina.setOnClickListener(mOnClickListener);
			mButtonWeixin = (Button) findViewById( R.id.btn_share_weixin  ); mButtonWeixin.setOnClickListener(mOnClickListener);
			mButtonQQ     = (Button) findViewById( R.id.btn_share_qq      ); mButtonQQ.setOnClickListener(mOnClickListener);
			mButtonTencent = (Button) findViewById( R.id.btn_share_tencent); mButtonTencent.setOnClickListener(mOnClickListener);
			mButtonRenren = (Button) findViewById( R.id.btn_share_renren  ); mButtonRenren.setOnClickListener(mOnClickListener);
			
		mLayoutShare.setVisibility( View.GONE );
		
		mCmd = CMD_IDLE;
		// Spinner dialog shown by each request handler. It cannot be cancelled, so the screen
		// stays blocked while a worker thread runs.
		mProgress = new ProgressDialog( this, R.style.dialog_transparent );
		mProgress.setProgressStyle( ProgressDialog.STYLE_SPINNER);
		mProgress.setIndeterminate( false );
		mProgress.setCancelable( false );
		
		// An intent extra can start the activity in the ad-resume state, so the first onResume
		// fetches with the ad id.
		mOptionResume = getIntent().getIntExtra( "key_oresume", App.VAL_INT_RESUME_NULL ); // 광고본을 보고 자동으로 돌아오는 경우 확인 가능
		// Starts at the work's current volume so the first fetch loads it.
		mPosition = mItemWork.getVolumeIndex();
	}
	
	@Override
	protected void onDestroy() {
		// Stops both loaders before the share helper closes and the activity is destroyed.
		_stopFileLoader();
			
		mXUmengSocial.close();
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if( !mLoaded ) {
			mXUmengSocial.open();
			
			mImgArrow.setVisibility( View.VISIBLE );
			mImgArrow.requestFocus();
			
			if( App.VAL_INT_RESUME_AD == mOptionResume ) {
				mHandler.sendEmptyMessage( REQ_GET_VOLUME_ADID );
			} else {
				mHandler.sendEmptyMessage( REQ_GET_VOLUME );
			}
		} else {
			if( App.VAL_INT_RESUME_AD == mOptionResume ) {
				mHandler.sendEmptyMessage( REQ_GET_VOLUME_ADID );
			} else if (App.VAL_INT_RESUME_GOLD == mOptionResume) {
				ItemVolume _volume = mItemWork.getVolume( mPosition );
				// Refetches only if the charged gold now covers the volume's price. If not, or
				// when a later prev/next tap found no volume, nothing reloads.
				if (null != _volume && mItemUser.mGold >= _volume.mGold) { // 캐쉬 충전 후 열람권 구매하기
					mHandler.sendEmptyMessage( REQ_GET_VOLUME );
				}
			} else {
				mButtonComment.setText( mResources.getString(R.string.viewer_comment, mItemVolume.mComments + "") );
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Replaces any running page loader with a new one for mItemVolume. A banner loader starts only
	 * when the volume has an ad image; System.gc is requested first, before new bitmaps load.
	 */
	private void _startFileLoader() {
		AppLog.i( TAG, "_startFileLoader()" );
		System.gc();
		
		// A loader that is already cancelled stays in the field until the assignment below
		// overwrites it.
		if( mAsyncPageLoader != null ) {
			if( !mAsyncPageLoader.isCancelled() ) {
				mAsyncPageLoader.cancel( true );
				mAsyncPageLoader = null;
			}
		}
		
		mAsyncPageLoader = new AsyncPageLoader( mItemVolume, mOnPageLoadListener );
		mAsyncPageLoader.execute( (Void[])null );
		
		if( mAsyncBannerLoader != null ) {
			if( !mAsyncBannerLoader.isCancelled() ) {
				mAsyncBannerLoader.cancel( true );
				mAsyncBannerLoader = null;
			}
		}
		
		if( mItemVolume.mADImage != null ) {
			ArrayList <ItemImage> _banners = new ArrayList <ItemImage>();
					_banners.add( mItemVolume.mADImage );
			
			mAsyncBannerLoader = new AsyncFileLoader( _banners, mOnBannerLoadListener );
			mAsyncBannerLoader.execute( (Void[])null );
		}
	}
	
	/**
	 * The page loader is always cancelled and cleared; the banner loader is cancelled and cleared
	 * only if it was not already cancelled.
	 */
	private void _stopFileLoader() {
		AppLog.i( TAG, "_stopFileLoader()" );
		
		if( mAsyncPageLoader != null ) {
			mAsyncPageLoader.cancel( true );
			mAsyncPageLoader = null;
		}
		
		if( mAsyncBannerLoader != null ) {
			if( !mAsyncBannerLoader.isCancelled() ) {
				mAsyncBannerLoader.cancel( true );
				mAsyncBannerLoader = null;
			}
		}
	}
	
	/**
	 * Called on the UI thread after a successful fetch. It builds a fresh ItemPage and marks the
	 * volume read, so later prev/next taps open it with no dialog. It then rewinds to page 0,
	 * fills in the title, page counts and comment count, zooms to the minimum, attaches gestures
	 * and starts the loaders.
	 */
	private void _loadVolume() {
		mLoaded = true;
		mItemPage = new ItemPage( mItemVolume );
		
		// Clearing the flag here means a resume after a finished load only refreshes the comment
		// count.
		mOptionResume = App.VAL_INT_RESUME_NULL;
		mItemVolume.mIsRead = true;
		
		mLayoutAD.setVisibility( View.GONE );
		mImageViewPage.setVisibility( View.VISIBLE );
		mItemVolume.setPageIndex( 0 );
		
		int _volumeCur = mItemVolume.mNum;
		int _pageMax = mItemVolume.getPageCount();
		int _pageCur = mItemVolume.getPageIndex() + 1;
		
		// The title joins the volume number and title with a dot; volume 12 with title "Start"
		// shows "12.Start".
		mViewTitle     .setText( _volumeCur + "." + mItemVolume.mTitle );
		mViewPageCurr  .setText( _pageCur + "" );
		mViewPageTotal .setText( _pageMax + "" );
		mButtonComment .setText( mResources.getString(R.string.viewer_comment, mItemVolume.mComments + "") );
		
		_doActionZoom( ItemImage.SCALE_FACTOR_MIN );
		// Gestures are attached only here, so page turns do nothing before the first volume loads.
		mScrollViewPage.setOnActionListener( mOnActionListener );
		mPopLoading.setVisibility( View.VISIBLE );
		
		_startFileLoader();
		
		if (mItemVolume.mIsVoted) {
			mButtonScore.setText( R.string.viewer_score_done );
			mButtonScore.setEnabled( false );
		} else {
			mButtonScore.setText( R.string.viewer_score );
			mButtonScore.setEnabled( true );
		}
	}
	
	/**
	 * Any failure to parse the URL or start a viewer, a null URL included, is caught and only
	 * printed, so the reader stays open.
	 */
	private void _openBrowser(String url) {
		AppLog.i( TAG, "_openBrowser(" + url + ")" );
		
		try {
			Intent _intent = new Intent( Intent.ACTION_VIEW );
			Uri _uri = Uri.parse( url );
			_intent.setData( _uri );
			
			startActivity( _intent );
			
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the positive button leads on, to the sign-in screen; the neutral and negative buttons
	 * just close the dialog.
	 */
	private void _showDialogSignin() {
		String _title   = mResources.getString( R.string.dialog_title_notice );
		String _message = mResources.getString( R.string.dialog_message_signin );
		XDialogCommon.show( this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				switch( which ) {
					case DialogInterface.BUTTON_NEUTRAL  : dialog.dismiss(); break;
					case DialogInterface.BUTTON_NEGATIVE : dialog.dismiss(); break;
					case DialogInterface.BUTTON_POSITIVE : {
						dialog.dismiss();
						
						Intent _intent = new Intent( "com.sellador.godaesang.action.SIGNIN" );
						startActivity( _intent );
						
						break;
					}
					default: break;
				}
			}
		});
	}
	
	/**
	 * Confirming only sends REQ_GET_VOLUME for mPosition; this activity makes no separate payment
	 * call.
	 */
	private void _showDialogUseGold(int gold) {
		String _title   = mResources.getString( R.string.dialog_title_notice );
		String _message = mResources.getString( R.string.dialog_message_use_gold, gold + "" );
		XDialogCommon.show( this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				switch( which ) {
					case DialogInterface.BUTTON_NEUTRAL  : dialog.dismiss(); break;
					case DialogInterface.BUTTON_NEGATIVE : dialog.dismiss(); break;
					case DialogInterface.BUTTON_POSITIVE : {
						dialog.dismiss();
						
						mHandler.sendEmptyMessage( REQ_GET_VOLUME );
						
						break;
					}
					default: break;
				}
			}
		});
	}
	
	private void _showDialogUseAD() {
		// setAD reports whether the work has an ad to offer. With none, a close-only notice shows;
		// otherwise confirming reports the work's ad press, which then opens its URL and sets the
		// ad resume.
		boolean _ad = mItemWork.setAD();
		
		if( !_ad ) {
			String _title   = mResources.getString( R.string.dialog_title_notice );
			String _message = mResources.getString( R.string.dialog_message_use_ad_none );
			XDialogCommon.show( this, XDialogCommon.TYPE_CLOSE, _title, _message, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					switch( which ) {
						case DialogInterface.BUTTON_NEUTRAL  : dialog.dismiss(); break;
						case DialogInterface.BUTTON_NEGATIVE : dialog.dismiss(); break;
						case DialogInterface.BUTTON_POSITIVE : dialog.dismiss(); break;
						default: break;
					}
				}
			});
		} else {
			String _title   = mResources.getString( R.string.dialog_title_notice );
			String _message = mResources.getString( R.string.dialog_message_use_ad );
			XDialogCommon.show( this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					switch( which ) {
						case DialogInterface.BUTTON_NEUTRAL  : dialog.dismiss(); break;
						case DialogInterface.BUTTON_NEGATIVE : dialog.dismiss(); break;
						case DialogInterface.BUTTON_POSITIVE : {
							dialog.dismiss();
							
							mHandler.sendEmptyMessage( REQ_AD_PRESSED2 );
							
							break;
						}
						default: break;
					}
				}
			});
		}
	}
	
	/**
	 * A pay volume: the gold dialog when the user's gold covers its price, else the station.
	 */
	private void _showDialogPay( ItemVolume volume ) {
		if (mItemUser.mGold >= volume.mGold) {
			_showDialogUseGold( volume.mGold );
		} else {
			_showDialogStation();
		}
	}

	/**
	 * Confirming sets the gold resume before the station screen starts, so onResume compares the
	 * gold with the target volume's price on return.
	 */
	private void _showDialogStation() {
		String _title   = mResources.getString( R.string.dialog_title_notice );
		String _message = mResources.getString( R.string.dialog_message_use_gold_none );
		XDialogCommon.show( this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				switch( which ) {
					case DialogInterface.BUTTON_NEUTRAL  : dialog.dismiss(); break;
					case DialogInterface.BUTTON_NEGATIVE : dialog.dismiss(); break;
					case DialogInterface.BUTTON_POSITIVE : {
						dialog.dismiss();
						
						mOptionResume = App.VAL_INT_RESUME_GOLD; // 캐쉬충전 후 돌아오면 만화정보를 다시 가져온다.
						
						Intent _intent = new Intent( "com.sellador.godaesang.action.STATION" );
						startActivity( _intent );
						
						break;
					}
					default: break;
				}
			}
		});
	}
	
	/**
	 * Shown when a bookmark is saved, with an empty title.
	 */
	private void _showDialogBookmark() {
		String _title   = "";
		String _message = mResources.getString( R.string.dialog_bookmark_success );
		XDialogCommon.show( this, XDialogCommon.TYPE_ALERT, _title, _message, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				switch( which ) {
					case DialogInterface.BUTTON_NEUTRAL  : dialog.dismiss(); break;
					case DialogInterface.BUTTON_NEGATIVE : dialog.dismiss(); break;
					case DialogInterface.BUTTON_POSITIVE : dialog.dismiss(); break;
					default: break;
				}
			}
		});
	}
	
	/**
	 * The score listener stores each change in mScore. Only the positive button sends
	 * REQ_SET_SCORE, and the dialog closes on any button.
	 */
	private void _showDialogScore() {
		XDialogScore.show( this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch( which ) {
					case DialogInterface.BUTTON_POSITIVE : mHandler.sendEmptyMessage( REQ_SET_SCORE ); break;
					default: break;
				}
				
				dialog.dismiss();
			}
		}, new XDialogScore.OnScoreListener() {
			@Override
			public void onScoreChanged( int score ) {
				AppLog.e( TAG, "onScoreChanged(" + score + ")" ); mScore = score;
			}
		});
	}
	
	/**
	 * The message is the service's last result message, set by the request that just failed. The
	 * listener dismisses the dialog only on the neutral button.
	 */
	private void _showDialogERROR() {
		String _title   = mResources .getString( R.string.dialog_title_notice );
		String _message = mServiceAPI.getResultMessage();
		XDialogCommon.show( this, XDialogCommon.TYPE_CLOSE, _title, _message, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				switch( which ) {
					case DialogInterface.BUTTON_NEUTRAL  : dialog.dismiss(); break;
					default: break;
				}
			}
		});
	}
}

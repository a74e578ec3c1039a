/*
 * Shows one webtoon volume as a vertical list of pages, and handles moving between volumes,
 * bookmarking, scoring, ad clicks and sharing. Taps and gestures post REQ_* codes to mHandler.
 * Each REQ_* handler shows the progress dialog, stores a matching CMD_* code in mCmd and starts a
 * new thread running mRunnable. The runnable reads mCmd, calls ServiceAPI or the stored list, and
 * posts REQ_SUCCESS or REQ_FAIL back with the original request code in arg1. The result handlers
 * dismiss the progress dialog, reset mCmd to CMD_IDLE and update the screen. onResume starts the
 * first load, and later reloads depending on mOptionResume.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.sellador.godaesang.data.item.ItemComment;
import com.sellador.godaesang.data.item.ItemImage;
import com.sellador.godaesang.data.item.ItemObject;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.social.XUmengSocial;
import com.sellador.godaesang.widget.AdapterListPage;
import com.sellador.godaesang.widget.PageListView;
import com.sellador.godaesang.widget.XDialogCommon;
import com.sellador.godaesang.widget.XDialogScore;

import java.util.ArrayList;

/**
 * 웹툰 뷰어 화면
 */
public class ViewerWebtoon extends Activity
{
	/**
	 * Log tag for the browser-opening and score-change log lines.
	 */
	private static final String		TAG = ViewerWebtoon.class.getSimpleName();

	/**
	 * Null until the first successful load; each later load stops and clears the old adapter
	 * before replacing it, and _doActionZoom and onDestroy check for null.
	 */
	private AdapterListPage			mListAdapterPage;

	private Resources 				mResources;
	private ServiceAPI				mServiceAPI;				// REST API
	private ItemUser				mItemUser;					// 사용자 정보
	/**
	 * Read from App in onCreate and may be null; when it is, bookmarking reports failure and the
	 * work is not recorded after loading.
	 */
	private ItemObject				mItemObject;				// 북마크/본 회차 리스트 정보
	private ProgressDialog			mProgress;					// 로딩 바
	/**
	 * A single slot written on the UI thread just before a worker thread starts, and read once by
	 * mRunnable when that thread begins.
	 */
	private int						mCmd;						// 현재 명령 

	private ImageView				mImgArrow;
	private RelativeLayout			mLayoutTitle;				// 타이틀 레이아웃
	private RelativeLayout			mLayoutShare;				// SNS 공유 레이아웃
	private LinearLayout			mLayoutBottom;				// 하단 페이지 이동 레이아웃
	private ImageButton				mButtonBack;
	private ImageButton				mButtonBookmark;			// 북마크
	private Button					mButtonComment;
	private ImageButton				mButtonRecommend;			// 추천
	private Button					mButtonSina;				// sina
	private Button					mButtonWeixin;				// weixin
	private Button					mButtonQQ;					// QQ
	private Button					mButtonTencent;				// tencent
	private Button					mButtonRenren;				// renren
	private ImageButton				mButtonPrev;				// 이전화 버튼
	private ImageButton				mButtonNext;				// 다음화 버튼
	private TextView				mViewTitle;
	private ProgressBar				mPopLoading;
	private PageListView			mListViewPage;				// 페이지 리스트

	/**
	 * Set by prev/next (or from the work in onCreate) but applied to mItemWork only inside the
	 * worker through setVolumeIndex, so a dialog that ends without a load leaves the work's
	 * current volume unchanged.
	 */
	private int						mPosition;					// 현재 볼륨 인덱스

	private ItemWork				mItemWork;
	private ItemVolume				mItemVolume;
	private XUmengSocial 			mXUmengSocial;
	/**
	 * Index 0 to 4 of the share button pressed; openShare receives it after the share request
	 * finishes, whether it succeeded or failed.
	 */
	private int						mShareIDX;
	/**
	 * False until _loadVolume first runs; it decides whether onResume starts the first load and
	 * whether a volume load adds the work to the stored list.
	 */
	private boolean					mLoaded;
	/**
	 * Last value reported by the score dialog's listener and sent by _runCMD_SET_SCORE; as an int
	 * field it starts at 0.
	 */
	private int						mScore;
	/**
	 * Tells onResume why the screen came back: VAL_INT_RESUME_AD after an ad press succeeds,
	 * VAL_INT_RESUME_GOLD before the station opens; prev/next and _loadVolume reset it to
	 * VAL_INT_RESUME_NULL.
	 */
	private int						mOptionResume;
	/**
	 * Single listener for every button, dispatched on view id; a tap on the share layout itself
	 * closes it, while the five share buttons pass indexes 0 through 4.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int _id = view.getId();
			switch (_id)
			{
			case R.id.btn_title_l01:
				_onClick_TITLE_L01();
				break;
			case R.id.btn_title_r02:
				_onClick_TITLE_R02();
				break;
			case R.id.btn_title_r01:
				_onClick_TITLE_R01();
				break;
			case R.id.btn_comment:
				_onClick_COMMENT();
				break;
			case R.id.btn_volume_prev:
				_doOnClick_VOLUME_PREV();
				break;
			case R.id.btn_volume_next:
				_doOnClick_VOLUME_NEXT();
				break;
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

	/**
	 * 타이틀-왼쪽 버튼을 눌렀을때 호출된다.
	 */
	private void _onClick_TITLE_L01()
	{
		finish();
	}

	/**
	 * 북마크 버튼을 눌렀을때 호출된다.
	 */
	private void _onClick_TITLE_R02()
	{
		//
		// set bookmark
		//
		mHandler.sendEmptyMessage(REQ_SET_BOOKMARK);
	}

	/**
	 * 추천 버튼을 눌렀을때 호출된다.
	 */
	private void _onClick_TITLE_R01()
	{
		// The share panel opens only for a signed-in user; a guest gets the sign-in prompt
		// instead.
		if (!mItemUser.isSignin())
		{
			_showDialogSignin();
		}
		else
		{
			mLayoutShare.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * PageListView : delegate for tap/zoom action
	 */
	private final PageListView.OnActionListener mOnActionListener = new PageListView.OnActionListener()
	{
		@Override
		public void onAction(int action, MotionEvent e1, MotionEvent e2, float scaleFactor, float distance)
		{
			// Any tap or pinch hides the arrow hint that is shown when loading starts.
			if (mImgArrow.getVisibility() == View.VISIBLE)
			{
				mImgArrow.setVisibility(View.GONE);
			}

			// Other actions only hide the hint.
			switch (action)
			{
			case PageListView.ACTION_TAP:
				_doActionPageTap();
				break;
			case PageListView.ACTION_SCALE:
				_doActionZoom(scaleFactor);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * ListView : delegate for visible cell
	 */
	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// A null view is ignored.
			if (view != null)
			{
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				{
					final int lastPos = view.getLastVisiblePosition();
					final int totalCount = view.getCount();
					// The bars are shown when scrolling stops with the last row visible: with 12
					// rows and last visible position 11, 12 == 11 + 1. They are not hidden here; a
					// tap toggles them.
					if (totalCount == lastPos + 1)
					{
						mLayoutTitle.setVisibility(View.VISIBLE);
						mLayoutBottom.setVisibility(View.VISIBLE);
					}
					break;
				}
				default:
				{
					break;
				}
				}
			}
		}
	};

	/**
	 * ListViewPage : response action handler
	 */
	private final AdapterListPage.OnAdapterListener mOnAdapterListener = new AdapterListPage.OnAdapterListener()
	{
		@Override
		public void onLoadDone(int idx)
		{
		}

		@Override
		public void onLoadComplete()
		{
			// Hides the spinner shown at the end of _loadVolume; while it is visible,
			// _doActionZoom ignores pinches.
			mPopLoading.setVisibility(View.GONE);
		}

		@Override
		public void showDialogScore()
		{
			// Scoring needs sign-in, as recommending does.
			if (!mItemUser.isSignin())
			{
				_showDialogSignin();
			}
			else
			{
				_showDialogScore();
			}
		}

		@Override
		public void onClickBanner()
		{
			// Goes through REQ_AD_PRESSED1, which opens the ad link directly for guests and
			// reports the press first for signed-in users.
			mHandler.sendEmptyMessage(REQ_AD_PRESSED1);
		}
	};

	/**
	 * 댓글 버튼을 눌렀을때 호출된다.
	 */
	private void _onClick_COMMENT()
	{
		// save item into application
		//
		App.setItemVolume(mItemVolume);

		// move page...
		//
		Intent _intent = new Intent("com.sellador.godaesang.action.COMMENT");
		// Besides these ids, the whole volume is handed over through App.setItemVolume above.
		_intent.putExtra("key_wid", mItemVolume.mWID);
		_intent.putExtra("key_vid", mItemVolume.mVID);
		startActivity(_intent);
	}

	/**
	 * 이전화 버튼을 눌렀을때 호출된다.
	 */
	private void _doOnClick_VOLUME_PREV()
	{
		// A result of -1 means there is no previous volume; mPosition holds -1 in that case.
		mPosition = mItemWork.getVolumeIndexPrev();
		if (-1 == mPosition)
		{
			Toast.makeText(this, R.string.msg_volume_first, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Cleared so that a later onResume does not take the ad or gold reload path for this
			// new target.
			mOptionResume = App.VAL_INT_RESUME_NULL;
			
			final ItemVolume _volume = mItemWork.getVolume(mPosition);
			// An unread volume whose mPStat is not 201 needs sign-in. mPStat 203 offers the ad
			// dialog, and 202 the gold when it covers the price, else the station.
			if (!_volume.mIsRead && ItemVolume.PSTAT_FREE != _volume.mPStat)
			{
				if (!mItemUser.isSignin())
				{
					_showDialogSignin();
				}
				else
				{
					if (ItemVolume.PSTAT_CFREE == _volume.mPStat)
					{
						_showDialogUseAD();
					}
					else if (ItemVolume.PSTAT_PAY == _volume.mPStat)
					{
						_showDialogPay(_volume);
					}
				}
			}
			else
			{
				// Read or free volumes load straight away without a dialog.
				mHandler.sendEmptyMessage(REQ_GET_VOLUME);
			}
		}
	}

	/**
	 * 다음화 버튼을 눌렀을때 호출된다.
	 */
	private void _doOnClick_VOLUME_NEXT()
	{
		// Same flow as the previous-volume button, with -1 meaning there is no next volume.
		mPosition = mItemWork.getVolumeIndexNext();
		if (-1 == mPosition)
		{
			Toast.makeText(this, R.string.msg_volume_last, Toast.LENGTH_SHORT).show();
		}
		else
		{
			mOptionResume = App.VAL_INT_RESUME_NULL;

			final ItemVolume _volume = mItemWork.getVolume(mPosition);
			if (!_volume.mIsRead && ItemVolume.PSTAT_FREE != _volume.mPStat)
			{
				if (!mItemUser.isSignin())
				{
					_showDialogSignin();
				}
				else
				{
					if (ItemVolume.PSTAT_CFREE == _volume.mPStat)
					{
						_showDialogUseAD();
					}
					else if (ItemVolume.PSTAT_PAY == _volume.mPStat)
					{
						_showDialogPay(_volume);
					}
				}
			}
			else
			{
				mHandler.sendEmptyMessage(REQ_GET_VOLUME);
			}
		}
	}

	/**
	 * 하단 페이지 이동에 따라 해당 페이지로 이동시킨다.
	 */
	private void _doOnClick_SET_POSITION(int position)
	{
		// Animated scroll to the given list row rather than a jump.
		mListViewPage.smoothScrollToPosition(position);
	}
	
	/**
	 * 공유 레이아웃을 닫는다.
	 */
	private void _onClick_CLOSE_SHARE()
	{
		mLayoutShare.setVisibility(View.GONE);
	}
	
	/**
	 * 공유 dialog를 open 한다.
	 */
	private void _onClick_OPEN_SHARE(int idx)
	{
		// The panel closes before the request, so it is not left over the share sheet.
		mLayoutShare.setVisibility(View.GONE);

		// Kept for the result handlers, which open the share sheet only after the server call
		// returns.
		mShareIDX = idx;
		
		mHandler.sendEmptyMessage(REQ_APP_SHARE);
	}
	
	/**
	 * Request codes are used as Message.what to start work and as arg1 of REQ_SUCCESS/REQ_FAIL to
	 * say which request finished; the CMD_* codes below reuse the same numbers for the worker.
	 */
	private final int			REQ_GET_VOLUME				= 101;
	private final int			REQ_GET_VOLUME_ADID			= 102;
	private final int			REQ_SET_BOOKMARK			= 201;
	private final int			REQ_SET_SCORE				= 301;
	private final int			REQ_AD_PRESSED1				= 401;
	private final int			REQ_AD_PRESSED2				= 402;
	private final int			REQ_APP_SHARE				= 501;
	private final int			REQ_SUCCESS					= 901;
	private final int			REQ_FAIL					= 902;
	/**
	 * Built while the Activity is constructed on the main thread, so handleMessage and every
	 * result handler run on the UI thread even when worker threads send the messages.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler		mHandler 					= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case REQ_GET_VOLUME:
			{
				_handleREQ_GET_VOLUME();
				break;
			}
			case REQ_GET_VOLUME_ADID:
			{
				_handleREQ_GET_VOLUME_ADID();
				break;
			}
			case REQ_SET_BOOKMARK:
			{
				_handleREQ_SET_BOOKMARK();
				break;
			}
			case REQ_SET_SCORE:
			{
				_handleREQ_SET_SCORE();
				break;
			}
			case REQ_AD_PRESSED1:
			{
				_handleREQ_AD_PRESSED1();
				break;
			}
			case REQ_AD_PRESSED2:
			{
				_handleREQ_AD_PRESSED2();
				break;
			}
			case REQ_APP_SHARE:
			{
				_handleREQ_APP_SHARE();
				break;
			}
			case REQ_SUCCESS:
			{
				_handleREQ_SUCCESS(msg.arg1);
				break;
			}
			case REQ_FAIL:
			{
				_handleREQ_FAIL(msg.arg1);
				break;
			}
			default:
			{
				break;
			}
			}
		}
	};
	
	/**
	 * Each REQ_* starter follows this pattern: show the blocking progress dialog, store the
	 * command, then start a fresh thread that reads it.
	 */
	private void _handleREQ_GET_VOLUME()
	{
		if (mProgress != null)
		{
			mProgress.show();
		}
		
		_setCommand(CMD_GET_VOLUME);
		
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_GET_VOLUME_ADID()
	{
		if (mProgress != null)
		{
			mProgress.show();
		}
		
		_setCommand(CMD_GET_VOLUME_ADID);
		
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_SET_BOOKMARK()
	{
		if (mProgress != null)
		{
			mProgress.show();
		}
		
		_setCommand(CMD_SET_BOOKMARK);
		
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_SET_SCORE()
	{
		if (mProgress != null)
		{
			mProgress.show();
		}
		
		_setCommand(CMD_SET_SCORE);
		
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_AD_PRESSED1()
	{
		// Guests skip the server report and go straight to the ad link.
		if (!mItemUser.isSignin())
		{
			_openBrowser(mItemVolume.mADAction);
		}
		else
		{
			if (mProgress != null)
			{
				mProgress.show();
			}
			
			_setCommand(CMD_AD_PRESSED1);
			
			Thread _thread = new Thread(mRunnable);
			_thread.start();
		}
	}
	
	private void _handleREQ_AD_PRESSED2()
	{
		if (mProgress != null)
		{
			mProgress.show();
		}
		
		_setCommand(CMD_AD_PRESSED2);
		
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_APP_SHARE()
	{
		if (mProgress != null)
		{
			mProgress.show();
		}
		
		_setCommand(CMD_APP_SHARE);
		
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	/**
	 * req is the arg1 of the result message, naming the request that finished.
	 */
	private void _handleREQ_SUCCESS(int req)
	{
		if (mProgress != null)
		{
			mProgress.dismiss();
		}

		_setCommand(CMD_IDLE);

		switch (req)
		{
		case REQ_GET_VOLUME:
		case REQ_GET_VOLUME_ADID:
		{
			// Both volume loads end in _loadVolume, which rebuilds the page list.
			_loadVolume();
			break;
		}
		case REQ_SET_BOOKMARK:
		{
			_showDialogBookmark();
			break;
		}
		case REQ_SET_SCORE:
		{
			// Marks the vote locally and redraws the list so the adapter can show the voted state.
			mItemVolume.mIsVoted = true;
			mListAdapterPage.notifyDataSetChanged();
			break;
		}
		case REQ_AD_PRESSED1:
		{
			_openBrowser(mItemVolume.mADAction);
			
			break;
		}
		case REQ_AD_PRESSED2:
		{
			// Set before leaving for the ad link, so the next onResume reloads the volume with the
			// work's ad id.
			mOptionResume = App.VAL_INT_RESUME_AD;
			_openBrowser(mItemWork.getADURL());
			break;
		}
		case REQ_APP_SHARE:
		{
			// The share sheet opens only after the server has recorded the share.
			mXUmengSocial.openShare(mShareIDX);
			
			break;
		}
		default:
		{
			break;
		}
		}
	}

	/**
	 * Every failure still dismisses the progress dialog and returns mCmd to idle; the banner ad
	 * and share cases show the server message but carry on with the link or share sheet.
	 */
	private void _handleREQ_FAIL(int req)
	{
		if (mProgress != null)
		{
			mProgress.dismiss();
		}

		_setCommand(CMD_IDLE);

		switch (req)
		{
		case REQ_GET_VOLUME:
		case REQ_GET_VOLUME_ADID:
		{
			_showDialogERROR();
			break;
		}
		case REQ_SET_BOOKMARK:
		{
			Toast.makeText(this, R.string.msg_fail_bookmark, Toast.LENGTH_SHORT).show();
			break;
		}
		case REQ_SET_SCORE:
		{
			_showDialogERROR();
			break;
		}
		case REQ_AD_PRESSED1:
		{
			// Text of the last ServiceAPI result, shown before the ad link opens anyway.
			Toast.makeText(this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT).show();
			
			_openBrowser(mItemVolume.mADAction);
			
			break;
		}
		case REQ_AD_PRESSED2:
		{
			_showDialogERROR();
			break;
		}
		case REQ_APP_SHARE:
		{
			Toast.makeText(this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT).show();
			
			mXUmengSocial.openShare(mShareIDX);
			
			break;
		}
		default:
		{
			break;
		}
		}
	}

	/**
	 * Worker command codes; CMD_IDLE has no case in mRunnable, so a thread that reads it does
	 * nothing.
	 */
	private final int			CMD_IDLE					= 100;
	private final int			CMD_GET_VOLUME				= 101;
	private final int			CMD_GET_VOLUME_ADID			= 102;
	private final int			CMD_SET_BOOKMARK			= 201;
	private final int			CMD_SET_SCORE				= 301;
	private final int			CMD_AD_PRESSED1				= 401;
	private final int			CMD_AD_PRESSED2				= 402;
	private final int			CMD_APP_SHARE				= 501;
	
	private void _setCommand(int cmd)
	{
		mCmd = cmd;
	}
	
	private int _getCommand()
	{
		return mCmd;
	}
	
	/**
	 * One runnable shared by every worker thread; the command is read once at the start of run.
	 */
	private final Runnable		mRunnable					= new Runnable()
	{
		@Override
		public void run()
		{
			final int _cmd = _getCommand();
			switch (_cmd)
			{
			case CMD_GET_VOLUME:
			{
				_runCMD_GET_VOLUME();
				break;
			}
			case CMD_GET_VOLUME_ADID:
			{
				_runCMD_GET_VOLUME_ADID();
				break;
			}
			case CMD_SET_BOOKMARK:
			{
				_runCMD_SET_BOOKMARK();
				break;
			}
			case CMD_SET_SCORE:
			{
				_runCMD_SET_SCORE();
				break;
			}
			case CMD_AD_PRESSED1:
			{
				_runCMD_AD_PRESSED1();
				break;
			}
			case CMD_AD_PRESSED2:
			{
				_runCMD_AD_PRESSED2();
				break;
			}
			case CMD_APP_SHARE:
			{
				_runCMD_APP_SHARE();
				break;
			}
			default:
			{
				break;
			}
			}
		}
	};

	/**
	 * Runs on a worker thread: moves the work to mPosition, asks for the volume with no ad id,
	 * then fetches the comment total; any exception is reported as a failure of REQ_GET_VOLUME.
	 */
	private void _runCMD_GET_VOLUME()
	{
		try
		{
			mItemWork.setVolumeIndex(mPosition);
			
			boolean _success = mServiceAPI.reqGET_VOLUME(mItemUser, mItemWork.getVolume(), null);
			if (!_success)
			{
				Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_FAIL;
				_msg.arg1 = REQ_GET_VOLUME;
				// arg2 carries the server result code; the failure handler reads only arg1.
				_msg.arg2 = mServiceAPI.getResultCode();
				mHandler.sendMessage(_msg);
			}
			else
			{
				mItemVolume = mItemWork.getVolume();
				
				ItemComment _itemComment = new ItemComment(mItemVolume.mWID, mItemVolume.mVID);
				// The comment request uses page 0; only its total is kept, for the comment button
				// label.
				mServiceAPI.reqGET_REVIEW_VOLUME(_itemComment, 0, this);
				mItemVolume.mComments = _itemComment.mTotal;
				
				// The work is added to the stored list only on the first successful load of this
				// screen, and only when a stored list was read.
				if (!mLoaded && null != mItemObject)
				{
					mItemObject.add(mItemWork);
					App.writeItemObject();
				}
				
				Message _msg = mHandler.obtainMessage();
				_msg.what = REQ_SUCCESS;
				_msg.arg1 = REQ_GET_VOLUME;
				mHandler.sendMessage(_msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_GET_VOLUME;
			mHandler.sendMessage(_msg);
		}
	}
	

	/**
	 * Same as _runCMD_GET_VOLUME but passes the work's ad id with the request and does not add the
	 * work to the stored list.
	 */
	private void _runCMD_GET_VOLUME_ADID()
	{
		// get volume information
		//
		mItemWork.setVolumeIndex(mPosition);
		boolean _success = mServiceAPI.reqGET_VOLUME(mItemUser, mItemWork.getVolume(), mItemWork.getADID());
		if (!_success)
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_GET_VOLUME_ADID;
			mHandler.sendMessage(_msg);
		}
		else
		{
			mItemVolume = mItemWork.getVolume();
			
			// comment list
			//
			ItemComment _itemComment = new ItemComment(mItemVolume.mWID, mItemVolume.mVID);
			mServiceAPI.reqGET_REVIEW_VOLUME(_itemComment, 0, this);
			mItemVolume.mComments = _itemComment.mTotal;
			
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_GET_VOLUME_ADID;
			mHandler.sendMessage(_msg);
		}
	}
	
	/**
	 * The bookmark is stored locally only, so this reports failure only when no stored list was
	 * read.
	 */
	private void _runCMD_SET_BOOKMARK()
	{
		if (null != mItemObject)
		{
			mItemObject.add(mItemVolume);
			App.writeItemObject();
		}
		
		Message _msg = mHandler.obtainMessage();
		// Success means the bookmark was stored locally, so this fails only when no stored list
		// exists.
		_msg.what = (null != mItemObject) ? REQ_SUCCESS : REQ_FAIL;
		_msg.arg1 = REQ_SET_BOOKMARK;
		mHandler.sendMessage(_msg);
	}
	
	private void _runCMD_SET_SCORE()
	{
		// Sends the last score from the dialog for the current volume.
		boolean _success = mServiceAPI.reqSET_SCORE_VOLUME(mItemUser, mItemVolume, mScore);
		if (!_success)
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_SET_SCORE;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		}
		else
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_SET_SCORE;
			mHandler.sendMessage(_msg);
		}
	}
	
	private void _runCMD_AD_PRESSED1()
	{
		// Reports the banner ad of the current volume, while AD_PRESSED2 reports the work's ad id.
		boolean _success = mServiceAPI.reqSET_AD_PRESS(mItemUser, mItemVolume.mADID);
		if (_success)
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_AD_PRESSED1;
			mHandler.sendMessage(_msg);
		}
		else
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_AD_PRESSED1;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		}
	}
	
	private void _runCMD_AD_PRESSED2()
	{
		boolean _success = mServiceAPI.reqSET_AD_PRESS(mItemUser, mItemWork.getADID());
		if (_success)
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_AD_PRESSED2;
			mHandler.sendMessage(_msg);
		}
		else
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_AD_PRESSED2;
			_msg.arg2 = mServiceAPI.getResultCode();
			mHandler.sendMessage(_msg);
		}
	}
	
	private void _runCMD_APP_SHARE()
	{
		// Records the share for the user before the share sheet opens.
		boolean _success = mServiceAPI.reqSET_APP_SHARE(mItemUser);
		if (_success)
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_APP_SHARE;
			mHandler.sendMessage(_msg);
		}
		else
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_APP_SHARE;
			mHandler.sendMessage(_msg);
		}
	}

	private void _doActionPageTap()
	{
		// Title and bottom bars toggle together, keyed on the title's visibility.
		if (View.GONE == mLayoutTitle.getVisibility())
		{
			mLayoutTitle.setVisibility(View.VISIBLE);
			mLayoutBottom.setVisibility(View.VISIBLE);
		}
		else
		{
			mLayoutTitle.setVisibility(View.GONE);
			mLayoutBottom.setVisibility(View.GONE);
		}
	}

	private void _doActionZoom(float scaleFactor)
	{
		// Pinches are ignored while pages are still loading and before any adapter exists.
		if (mPopLoading.getVisibility() != View.VISIBLE)
		{
			if (mListAdapterPage != null)
			{
				mListAdapterPage.setScaleFactor(scaleFactor);
				mListAdapterPage.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 현재 Activiy 가 생성될때 호출된다.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this viewer is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.viewer_webtoon);

		mLoaded = false;
		
		mResources = getResources();
        
		//
		// REST API
		//
		mItemUser = ItemUser.getInstance();
		mServiceAPI = ServiceAPI.getInstance();
		// May return null; every later use checks for that.
		mItemObject = App.readItemObject();
		
		// The work is handed over through App, and its current volume index seeds mPosition below.
		mItemWork = App.getItemWork();

		// xumeng social sns
		//
		mXUmengSocial = new XUmengSocial(this, null);

		// Layout-Loading
		//
		mPopLoading = (ProgressBar) findViewById(R.id.pop_loading_web);
		mPopLoading.setVisibility(View.GONE);

		// Layout-Arrow
		//
		mImgArrow = (ImageView) findViewById(R.id.img_arrow_web);
		mImgArrow.setVisibility(View.VISIBLE);

		// Layout-Title
		//
		mLayoutTitle = (RelativeLayout) findViewById(R.id.title);

		mButtonBack = (ImageButton) findViewById(R.id.btn_title_l01);
		mButtonBack.setImageResource(R.drawable.ic_back_01);
		mButtonBack.setOnClickListener(mOnClickListener);

		mViewTitle = (TextView) findViewById(R.id.txt_title);

		mButtonBookmark = (ImageButton) findViewById(R.id.btn_title_r02);
		mButtonBookmark.setImageResource(R.drawable.ic_bookmark_01);
		mButtonBookmark.setOnClickListener(mOnClickListener);

		mButtonRecommend = (ImageButton) findViewById(R.id.btn_title_r01);
		mButtonRecommend.setImageResource(R.drawable.ic_recommend_01);
		mButtonRecommend.setOnClickListener(mOnClickListener);

		// Title and bottom bars start hidden; a tap or reaching the last row shows them.
		mLayoutTitle.setVisibility(View.GONE);

		// Layout-Bottom
		//
		mLayoutBottom = (LinearLayout) findViewById(R.id.viewer_bottom);

		mButtonComment = (Button) findViewById(R.id.btn_comment);
		// Shows a count of 0 until a volume loads.
		mButtonComment.setText(mResources.getString(R.string.viewer_comment, "0"));
		mButtonComment.setOnClickListener(mOnClickListener);

		TextView _viewCurr = (TextView) findViewById(R.id.txt_page_curr);
		_viewCurr.setText("00");
		// The page counters keep placeholder text and stay invisible.
		_viewCurr.setVisibility(View.INVISIBLE);

		TextView _viewSolidus = (TextView) findViewById(R.id.txt_page_solidus);
		_viewSolidus.setVisibility(View.INVISIBLE);

		TextView _viewTotal = (TextView) findViewById(R.id.txt_page_total);
		_viewTotal.setText("00");
		_viewTotal.setVisibility(View.INVISIBLE);

		mButtonPrev = (ImageButton) findViewById(R.id.btn_volume_prev);
		mButtonPrev.setOnClickListener(mOnClickListener);

		mButtonNext = (ImageButton) findViewById(R.id.btn_volume_next);
		mButtonNext.setOnClickListener(mOnClickListener);

		mLayoutBottom.setVisibility(View.GONE);

		// Layout-List
		//
		mListViewPage = (PageListView) findViewById(R.id.list_page_web);
		// No adapter until the first load succeeds.
		mListAdapterPage = null;
		
		// Layout-Share
		//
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
		
		// Nothing is running yet.
		mCmd = CMD_IDLE;
		
		mProgress = new ProgressDialog(this, R.style.dialog_transparent);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setIndeterminate(false);
		// Not cancelable, so the user cannot dismiss it while a worker thread runs.
		mProgress.setCancelable(false);
		
		// The caller can ask for an ad-based first load by passing VAL_INT_RESUME_AD under key_oresume.
		mOptionResume = getIntent().getIntExtra("key_oresume", App.VAL_INT_RESUME_NULL);
		mPosition = mItemWork.getVolumeIndex();
	}

	/**
	 * Activity 종료시 호출된다.
	 */
	@Override
	protected void onDestroy()
	{
		if (mListAdapterPage != null)
		{
			// The file loader is stopped before the adapter is cleared.
			mListAdapterPage.stopFileLoader();
			mListAdapterPage.clear();
			mListAdapterPage = null;
			
			// Only a request; the runtime may ignore it.
			System.gc();
		}

		// XUMeng
		// 
		mXUmengSocial.close();
		
		super.onDestroy();
	}

	/**
	 * Activity가 다른 Activity의 전면으로 이동하여 백그라운드가 될때 호출된다.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Until a load succeeds, each resume starts the first load; afterwards resumes act on
		// mOptionResume.
		if (!mLoaded)
		{
			//
			// xumeng
			//
			mXUmengSocial.open();
			
			mImgArrow.setVisibility(View.VISIBLE);
			mImgArrow.requestFocus();
			
			// The intent extra read in onCreate decides between the ad-id load and the plain load.
			if (App.VAL_INT_RESUME_AD == mOptionResume)
			{
				// 광고를 시청한 후 첫 불러오는 경우 
				// 
				mHandler.sendEmptyMessage(REQ_GET_VOLUME_ADID);
			}
			else
			{
				// 일반적인 리소스 불러오는 경우
				//
				mHandler.sendEmptyMessage(REQ_GET_VOLUME);
			}
		}
		else if (App.VAL_INT_RESUME_AD == mOptionResume)
		{
			// 광고를 시청한 후 돌아온 경우 
			//
			mHandler.sendEmptyMessage(REQ_GET_VOLUME_ADID);
		}
		else if (App.VAL_INT_RESUME_GOLD == mOptionResume)
		{
			// 마일리지 스테이션을 이용한 후 돌아온 경우 
			//
			ItemVolume _volume = mItemWork.getVolume(mPosition);
			// After the station, the volume reloads only if the user's gold now covers its price.
			// Otherwise, or when a later prev/next tap found no volume, nothing happens and
			// mOptionResume stays at 2.
			if (null != _volume && mItemUser.mGold >= _volume.mGold)
			{
				mHandler.sendEmptyMessage(REQ_GET_VOLUME);
			}
		}
		else
		{
			// 댓글 수를 갱신한다.
			//
			mButtonComment.setText(mResources.getString(R.string.viewer_comment, String.valueOf(mItemVolume.mComments)));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// No request results are handled; only the base class sees them.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs on the UI thread after either volume load succeeds: marks the volume read, rewinds to
	 * page 0, sets the title, swaps in a new adapter and starts the image loader. For example,
	 * number 12 with title "Rain" shows "12.Rain".
	 */
	private void _loadVolume()
	{
		// Later resumes will not repeat the first load, and later loads will not add the work to
		// the stored list again.
		mLoaded = true;
		
		// 읽음 설정...
		//
		mOptionResume = App.VAL_INT_RESUME_NULL;
		mItemVolume.mIsRead = true;
		mItemVolume.setPageIndex(0);
		
		// Title
		//
		int _volumeCur = mItemVolume.mNum;
		mViewTitle.setText( new StringBuilder(String.valueOf(_volumeCur)).append(".").append(mItemVolume.mTitle).toString());
		
		// Bottom
		//
		mButtonComment.setText(mResources.getString(R.string.viewer_comment, String.valueOf(mItemVolume.mComments)));
		
		// The old adapter's loader is stopped before a new one takes the list.
		if (mListAdapterPage != null)
		{
			mListAdapterPage.stopFileLoader();
			mListAdapterPage.clear();
			mListAdapterPage = null;
		}
		
		// List
		// The adapter gets its own copy of the page list, so clearing an old adapter never empties
		// the pages of a volume that was just loaded again.
		mListAdapterPage = new AdapterListPage(this, new ArrayList<ItemImage>(mItemVolume.getPageList()));
		mListViewPage.setAdapter(mListAdapterPage);
		mListViewPage.setOnScrollListener(mOnScrollListener);
		mListViewPage.setOnActionListener(mOnActionListener);
		mListViewPage.setDivider(null);
		
		// Starts each volume at the minimum zoom; it runs before the spinner is shown below, so it
		// applies unless an earlier load's spinner is still visible.
		_doActionZoom(ItemImage.SCALE_FACTOR_MIN);

		mListAdapterPage.startFileLoader(mOnAdapterListener, mItemVolume);

		// Stays visible until the adapter reports onLoadComplete.
		mPopLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * 주어진 URL을 브라우저로 연다.
	 */
	private void _openBrowser(String url)
	{
		AppLog.i(TAG, "_openBrowser("+url+")");
		
		// Failures such as a null URL or no app that can open it are caught and only printed.
		try
		{
			Intent _intent = new Intent(Intent.ACTION_VIEW);
			Uri _uri = Uri.parse(url);
			_intent.setData(_uri);
			startActivity(_intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 로그인 하지 않음을 알려준다.
	 */
	private void _showDialogSignin()
	{
		String _title = mResources.getString(R.string.dialog_title_notice);
		String _message = mResources.getString(R.string.dialog_message_signin);
		XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_NEUTRAL:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					// Confirming opens the sign-in screen.
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						Intent _intent = new Intent("com.sellador.godaesang.action.SIGNIN");
						startActivity(_intent);
						break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * 현재 사용자 보유 금을 사용할 것인지 여부를 묻는다.
	 */
	private void _showDialogUseGold(int gold)
	{
		String _title = mResources.getString(R.string.dialog_title_notice);
		String _message = mResources.getString(R.string.dialog_message_use_gold, String.valueOf(gold));
		XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_NEUTRAL:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						// Confirming loads the volume at mPosition through the normal load.
						dialog.dismiss();

						//
						// get volume
						//
						mHandler.sendEmptyMessage(REQ_GET_VOLUME);
						break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * 광고 시청이 필요함을 알려준다.
	 */
	private void _showDialogUseAD()
	{
		// A false result from setAD means no ad is available, so only a close-only notice is
		// shown.
		boolean _ad = mItemWork.setAD();
		if (!_ad)
		{
			String _title = mResources.getString(R.string.dialog_title_notice);
			String _message = mResources.getString(R.string.dialog_message_use_ad_none);
			XDialogCommon.show(this, XDialogCommon.TYPE_CLOSE, _title, _message, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_NEUTRAL:
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss();
							break;
						default:
							break;
					}
				}
			});
		}
		else
		{
			String _title = mResources.getString(R.string.dialog_title_notice);
			String _message = mResources.getString(R.string.dialog_message_use_ad);
			XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_NEUTRAL:
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss();

							// play ad
							//
							mHandler.sendEmptyMessage(REQ_AD_PRESSED2);
							break;
						default:
							break;
					}
				}
			});
		}
	}
	
	/**
	 * A pay volume: the gold dialog when the user's gold covers its price, else the station.
	 */
	private void _showDialogPay(ItemVolume volume)
	{
		// Equal amounts are enough: gold 10 against a price of 10 shows the gold dialog.
		if (mItemUser.mGold >= volume.mGold)
		{
			_showDialogUseGold(volume.mGold);
		}
		else
		{
			_showDialogStation();
		}
	}

	/**
	 * 마일리지 스테이션 사용을 안내한다.
	 */
	private void _showDialogStation()
	{
		String _title = mResources.getString(R.string.dialog_title_notice);
		String _message = mResources.getString(R.string.dialog_message_use_gold_none);
		XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_NEUTRAL:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						
						// move page...
						//
						mOptionResume = App.VAL_INT_RESUME_GOLD;
						Intent _intent = new Intent("com.sellador.godaesang.action.STATION");
						startActivity(_intent);
						break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * 북마크 등록되었음을 알려준다.
	 */
	private void _showDialogBookmark()
	{
		// The bookmark notice has no title.
		String _title = "";
		String _message = mResources.getString(R.string.dialog_bookmark_success);
		XDialogCommon.show(this, XDialogCommon.TYPE_ALERT, _title, _message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_NEUTRAL:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * 평점 주기 화면을 보여준다.
	 */
	private void _showDialogScore()
	{
		// Every button dismisses the dialog, but only the positive one sends the score chosen so
		// far.
		XDialogScore.show(this, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
				{
					mHandler.sendEmptyMessage(REQ_SET_SCORE);
					break;
				}
				default:
				{
					break;
				}
				}
				
				dialog.dismiss();
			}
		}, 
		new XDialogScore.OnScoreListener()
		{
			@Override
			public void onScoreChanged(int score)
			{
				AppLog.e(TAG, "onScoreChanged("+score+")");
				
				// Only the latest value is kept; it is sent when the positive button is pressed.
				mScore = score;
			}
		});
	}
	
	/**
	 * 오류가 발생하였음을 알려준다.
	 */
	private void _showDialogERROR()
	{
		String _title = mResources.getString(R.string.dialog_title_notice);
		// Shows the message from the last ServiceAPI result.
		String _message = mServiceAPI.getResultMessage();
		XDialogCommon.show(this, XDialogCommon.TYPE_CLOSE, _title, _message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_NEUTRAL:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// Only the neutral button dismisses here; the negative and positive cases
						// leave the dialog open.
						break;
					case DialogInterface.BUTTON_POSITIVE:
						break;
					default:
						break;
				}
			}
		});
	}

}

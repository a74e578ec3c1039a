/*
 * Startup screen that loads launch data off the main thread, shows a queue of notices and ads,
 * then opens the WORK screen. Each request hands its command to mRunnable through the shared mCMD
 * field and runs on a new thread. The thread posts REQ_SUCCESS or REQ_FAIL back to mHandler with
 * the command in arg1, so every result is handled on the main thread. Signed-in users load user
 * info and then event info; other users go straight to event info. After event info, event images
 * download in the background and _updateEvent shows events until none remain. The id of an ad
 * opened in the browser is kept in mADID and reported when the screen resumes.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;
import com.sellador.godaesang.data.downloader.AsyncFileLoader;
import com.sellador.godaesang.data.item.ItemCategory;
import com.sellador.godaesang.data.item.ItemImage;
import com.sellador.godaesang.data.item.ItemIntro;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.push.XPushMessage;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.widget.XDialogCommon;

import java.util.ArrayList;

/**
 * Stays on screen only until the event list is used up, since _start finishes the activity.
 */
public class Intro extends Activity {
    private static final String TAG = Intro.class.getSimpleName();
    //-------------------------------------------------------------------------
	/**
	 * Controls
	 */
    private RelativeLayout mLayoutLogo;
    private ImageView mImageLogo;
    private TextView mTextViewError;
    private Button mButtonRetry;
    private ImageButton mButtonClose;
    private ImageView mImageViewAD;
    private WebView mWebViewNotice;
    private Button mButtonOpenAD;
    private Button mButtonOffToday;
    private ProgressDialog mProgress;
    /**
     * Resources
     */
    private Resources mResources;    
    /**
     * Data Objects
     */
	private ServiceAPI mServiceAPI;
	/**
	 * Shared user singleton; its sign-in state decides whether startup begins with user info and
	 * whether an ad link may be opened.
	 */
	private ItemUser mItemUser;
    private ItemIntro mItemIntro;
    private FileFactory mFileFactory;
    private ImageFactory mImageFactory;
    /**
     * Flags & Parameters
     */
    private boolean mLoaded;
	/**
	 * Id of the ad opened in the browser but not yet reported; set by the open-ad click, sent from
	 * onResume, and cleared by the worker whether or not the report succeeds.
	 */
	private String mADID;
    /**
     * Handler
     */
	private final int REQ_USER_INFO = 101;
	/**
	 * Each REQ_ value equals its CMD_ value, but REQ_ codes are only used as Message.what, while
	 * CMD_ codes go into mCMD and into arg1 of result messages.
	 */
	private final int REQ_EVENT_INFO = 201;
	private final int REQ_AD_PRESSED = 301;
	
	/**
	 * Result messages carry the finished command in arg1; a failure also carries the service
	 * result code in arg2.
	 */
	private final int REQ_SUCCESS = 901;
	private final int REQ_FAIL = 999;
	
	/**
	 * Created with no looper, so it runs on the thread that builds the activity, and every view
	 * change below happens there.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case REQ_USER_INFO:
				_handleREQ_USER_INFO();
				break;
			case REQ_EVENT_INFO:
				_handleREQ_EVENT_INFO();
				break;
			case REQ_AD_PRESSED:
				_handleREQ_AD_PRESSED();
				break;
			case REQ_SUCCESS:
				_handleREQ_SUCCESS(msg.arg1);
				break;
			case REQ_FAIL:
				_handleREQ_FAIL(msg.arg1, msg.arg2);
				break;				
			default:
				break;					
			}
		}
	};
    /**
     * Commands for worker thread
     */
	private final int CMD_NULL = 0;
	/**
	 * Read by the worker thread from mCMD when it starts; CMD_NULL means no request is running.
	 */
	private final int CMD_USER_INFO = 101;
	private final int CMD_EVENT_INFO = 201;
	private final int CMD_AD_PRESSED = 301;

    /**
     * Set before each worker thread starts and reset to CMD_NULL when its result arrives; onResume
     * uses it to avoid starting a second startup request.
     */
    private int mCMD;
    //-------------------------------------------------------------------------
    /**
     *  Handler Handling
     */
	private void _handleREQ_USER_INFO() {
		// The command must be set before the thread starts, because mRunnable reads it only when
		// it runs.
		_setCommand(CMD_USER_INFO);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_EVENT_INFO() {
		_setCommand(CMD_EVENT_INFO);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_AD_PRESSED() {
		// Only the ad report shows the spinner; startup requests keep the logo screen instead.
		if(mProgress != null) {
			mProgress.show();
		}		
		
		_setCommand(CMD_AD_PRESSED);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	/**
	 * cmd is the command that finished, taken from arg1, so one handler can chain the stages: user
	 * info leads to event info, and event info shows the first event.
	 */
	private void _handleREQ_SUCCESS(int cmd) {
		if(mProgress != null) {
			mProgress.dismiss();
		}
		_setCommand(CMD_NULL);
		// A result that comes back after the user chose to exit starts nothing more.
		if(isFinishing()) {
			return;
		}
		
		if(CMD_USER_INFO == cmd) {
			// The result of user info is followed by event info, so a signed-in start makes two
			// worker trips.
			mHandler.sendEmptyMessage(REQ_EVENT_INFO);
		} else if(CMD_EVENT_INFO == cmd) {
			// Marks startup as done so that later onResume calls don't request launch data again.
			mLoaded = true;
			ItemCategory.getInstance(mItemIntro.mCategory, mItemIntro.mShowRanking);
			
			// Images are taken from the launch info just loaded, so the download covers that
			// response's events.
			ArrayList<ItemImage> _images = mItemIntro.getImages();
			_startFileLoader(_images);
			
			// Logo and error views are hidden for good here; from now on only the event views
			// change.
			mLayoutLogo.setVisibility(View.GONE);
			mImageLogo.setVisibility(View.GONE);
			mTextViewError.setVisibility(View.GONE);
			mButtonRetry.setVisibility(View.GONE);
			_updateEvent();

			XPushMessage.bind();
		} else if(CMD_AD_PRESSED == cmd) {
			_updateEvent();
			XPushMessage.bind();
		}
	}
	
	/**
	 * resultCode arrives as arg2.
	 */
	private void _handleREQ_FAIL(int cmd, int resultCode) {
		if(mProgress != null) {
			mProgress.dismiss();
		}
		_setCommand(CMD_NULL);
		
		// The service result code is not used here.
		// Both startup stages fail into the same retry state with every event view hidden.
		if(CMD_USER_INFO == cmd) {
			mTextViewError.setVisibility(View.VISIBLE);
			mButtonRetry.setVisibility(View.VISIBLE);
			mButtonClose.setVisibility(View.GONE);
			mImageViewAD.setVisibility(View.GONE);
			mButtonOpenAD.setVisibility(View.GONE);
			mButtonOffToday.setVisibility(View.GONE);
		} else if(CMD_EVENT_INFO == cmd) {
			mTextViewError.setVisibility(View.VISIBLE);
			mButtonRetry.setVisibility(View.VISIBLE);
			mButtonClose.setVisibility(View.GONE);			
			mImageViewAD.setVisibility(View.GONE);
			mButtonOpenAD.setVisibility(View.GONE);
			mButtonOffToday.setVisibility(View.GONE);
		} else if(CMD_AD_PRESSED == cmd) {
			// A failed ad report still moves on to the next event, like success, only without
			// XPushMessage.bind.
			_updateEvent();
		}
	}  
    
    private void _setCommand(int command) { mCMD = command; }
    private int _getCommand() { return mCMD; }

    /**
     * Runs on the worker thread; it touches no views and reports only through mHandler.
     */
    private void _runCMD_USER_INFO() {
    	// Regions first: the account's region is matched by name against the region list.
    	boolean _success = mServiceAPI.reqGET_REGIONS(mItemUser);
    	if(_success) {
    		_success = mServiceAPI.reqGET_USER_INFO(mItemUser);
    	}
    	
    	if(_success) {
    		Message _msg = mHandler.obtainMessage();
    		_msg.what = REQ_SUCCESS;
    		_msg.arg1 = CMD_USER_INFO;
    		mHandler.sendMessage(_msg);
    	} else {
    		Message _msg = mHandler.obtainMessage();
    		_msg.what = REQ_FAIL;
    		_msg.arg1 = CMD_USER_INFO;
    		// Read after the failed call, so it holds the code of whichever of the two requests
    		// failed.
    		_msg.arg2 = mServiceAPI.getResultCode();
    		mHandler.sendMessage(_msg);
    	}    	
    }
    
    /**
     * The app-setting result is ignored; only regions and launch info decide success, and
     * App.readItemObject runs in both cases.
     */
    private void _runCMD_EVENT_INFO() {
    	boolean _success = mServiceAPI.reqGET_REGIONS(mItemUser);
    	if(_success) {
    		mServiceAPI.reqGET_APP_SETING_INFO(mItemUser);
    		_success = mServiceAPI.reqGET_APP_LAUNCH_INFO(mItemIntro);
    	}
    	App.readItemObject();
    	
    	if(_success) {
    		Message _msg = mHandler.obtainMessage();
    		_msg.what = REQ_SUCCESS;
    		_msg.arg1 = CMD_EVENT_INFO;
    		mHandler.sendMessage(_msg);
    	} else {
    		Message _msg = mHandler.obtainMessage();
    		_msg.what = REQ_FAIL;
    		_msg.arg1 = CMD_EVENT_INFO;
    		_msg.arg2 = mServiceAPI.getResultCode();
    		mHandler.sendMessage(_msg);
    	}    	    	
    }
    
    private void _runCMD_AD_PRESSED() {
    	// Cleared right after the request, so a failed report is not sent again on the next
    	// resume.
    	boolean _success = mServiceAPI.reqSET_AD_PRESS(mItemUser, mADID);
    	mADID = null;
    	
    	if(_success) {
    		Message _msg = mHandler.obtainMessage();
    		_msg.what = REQ_SUCCESS;
    		_msg.arg1 = CMD_AD_PRESSED;
    		mHandler.sendMessage(_msg);
    	} else {
    		Message _msg = mHandler.obtainMessage();
    		_msg.what = REQ_FAIL;
    		_msg.arg1 = CMD_AD_PRESSED;
    		_msg.arg2 = mServiceAPI.getResultCode();
    		mHandler.sendMessage(_msg);
    	}    	
    } 
    //-------------------------------------------------------------------------
    /**
	 * {@link Runnable} to trigger commands queried from {@link Handler}
	 */	
	private final Runnable mRunnable = new Runnable() {	
		@Override
		public void run() {			
			// A switch on the value read once, so a command changed later does not affect this
			// run.
			int _cmd = _getCommand();
			switch(_cmd) {
			case CMD_USER_INFO:
				_runCMD_USER_INFO();
				break;
			case CMD_EVENT_INFO:
				_runCMD_EVENT_INFO();
				break;
			case CMD_AD_PRESSED:
				_runCMD_AD_PRESSED();
				break;
			default:
				break;
			}
		}
	};
	//-------------------------------------------------------------------------
	/**
	 *  Click Listener
	 */
	private void _onClick_INTRO_RETRY() {
		// Repeats the onResume choice, so retry always restarts from the first stage for the
		// current sign-in state.
		if(mItemUser.isSignin()) {
			mHandler.sendEmptyMessage(REQ_USER_INFO);
		} else {
			mHandler.sendEmptyMessage(REQ_EVENT_INFO);
		}
	}
	
	private void _onClick_INTRO_CLOSE() {
		// _updateEvent then shows whatever getEvent returns for the changed list, or starts the
		// WORK screen if it returns null.
		mItemIntro.getEvent().mClosed = true;
		_updateEvent();
	}
	
	private void _onClick_INTRO_OFF_TODAY() {
		ItemIntro.XEvent _event = mItemIntro.getEvent();
		// The event's mIdx is passed to offToday, then the next event is shown the same way as on
		// close.
		mItemIntro.offToday(_event.mIdx);
		_updateEvent();
	}	

	private void _onClick_INTRO_OPEN_AD() {
		if(mItemIntro != null) {
			try {
				ItemIntro.XEvent _event = mItemIntro.getEvent();
				// Index 0 is the notice shown in the WebView; its button opens the notice screen
				// rather than a link.
				if(_event.mIdx == 0) {
					// show notice
					Intent _intent = new Intent("com.sellador.godaesang.action.NOTICE");
					startActivity(_intent);					
				} else {
					// Not signed in: only the sign-in dialog appears, and the event stays open
					// with mADID unset.
					if(!mItemUser.isSignin()) {
						_showDialogSignin();
					} else {
						// Closing the event and storing its id here lets onResume report the press
						// and move on when the user comes back from the browser.
						_event.mClosed = true;
						mADID = _event.mId;
						_openBrowser(_event.mLink);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	//-------------------------------------------------------------------------
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Ids not listed are ignored.
			int _id = v.getId();
			switch(_id) {
			case R.id.btn_intro_retry:
				_onClick_INTRO_RETRY();
				break;
			case R.id.btn_intro_close:
				_onClick_INTRO_CLOSE();
				break;
			case R.id.btn_intro_off_today:
				_onClick_INTRO_OFF_TODAY();
				break;
			case R.id.btn_intro_open_ad:
				_onClick_INTRO_OPEN_AD();
				break;
			}
		}
	};
    //-------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        // Cleared on each create so the first onResume starts loading.
        mLoaded = false;
        
        mResources = getResources();
        
        mServiceAPI = ServiceAPI.getInstance();
        mItemUser = ItemUser.getInstance();
        // A new ItemIntro per activity; launch info is loaded into it by the worker and read by
        // every event method.
        mItemIntro = new ItemIntro();
        mFileFactory = FileFactory.getInstance();
        mImageFactory = ImageFactory.getInstance();
        
        mLayoutLogo = (RelativeLayout)findViewById(R.id.layout_intro_logo);
        mImageLogo = (ImageView)findViewById(R.id.img_intro_logo);
        mTextViewError = (TextView)findViewById(R.id.txt_intro_error);
        mButtonRetry = (Button)findViewById(R.id.btn_intro_retry);
        mButtonRetry.setOnClickListener(mOnClickListener);        
        mADID = null;
        mButtonClose = (ImageButton)findViewById(R.id.btn_intro_close);
        mButtonClose.setOnClickListener(mOnClickListener);
        // All event views start hidden and are shown only by _updateEvent.
        mButtonClose.setVisibility(View.GONE);
        mImageViewAD = (ImageView)findViewById(R.id.img_intro_ad);
        mImageViewAD.setVisibility(View.GONE);
        mWebViewNotice = (WebView)findViewById(R.id.web_intro_notice);
        mWebViewNotice.setVisibility(View.GONE);
        mButtonOpenAD = (Button)findViewById(R.id.btn_intro_open_ad);
        mButtonOpenAD.setOnClickListener(mOnClickListener);
        mButtonOpenAD.setVisibility(View.GONE);
        mButtonOffToday = (Button)findViewById(R.id.btn_intro_off_today);
        mButtonOffToday.setOnClickListener(mOnClickListener);
        mButtonOffToday.setVisibility(View.GONE);
        
        mAsyncFileLoader = null;
        mCMD = CMD_NULL;
        // Not cancelable, so the user cannot dismiss it while an ad report is running.
        mProgress = new ProgressDialog(this, R.style.dialog_transparent);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setIndeterminate(false);
        mProgress.setCancelable(false);
    }    
    
    @Override
    protected void onResume() {
    	// A startup request still running is not sent again.
    	if(!mLoaded && _getCommand() == CMD_NULL) {
    		if(mItemUser.isSignin()) {
    			mHandler.sendEmptyMessage(REQ_USER_INFO);
    		} else {
    			mHandler.sendEmptyMessage(REQ_EVENT_INFO);
    		}
    	}
    	
    	// A pending ad id is reported only when signed in; otherwise it stays set until a later
    	// resume.
    	if(mADID != null && mItemUser.isSignin()) {
    		mHandler.sendEmptyMessage(REQ_AD_PRESSED);
    	}
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Cancels any running image download so it does not call back into a destroyed screen.
    	_stopFileLoader();
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	// Back never leaves at once; it asks through _showDialogFinish.
    	_showDialogFinish();
    }
    //-------------------------------------------------------------------------
    private void _updateEvent() {
		// A null event means the queue is empty, which ends the intro.
		ItemIntro.XEvent _event = mItemIntro.getEvent();		
		if(_event == null) {
			// no event left: hide event views and move on
			mButtonClose.setVisibility(View.GONE);
			mImageViewAD.setVisibility(View.GONE);
			mWebViewNotice.setVisibility(View.GONE);
			mButtonOpenAD.setVisibility(View.GONE);
			mButtonOffToday.setVisibility(View.GONE);
			_start();
			
		} else {
			// show current event
			mButtonClose.setVisibility(View.VISIBLE);
			// Notice event: the page at mLink is loaded into the WebView and the ad image is
			// hidden.
			if(_event.mIdx == 0) {
    			mButtonOpenAD.setVisibility(View.VISIBLE);
    			mButtonOffToday.setVisibility(View.VISIBLE);
    			mImageViewAD.setVisibility(View.GONE);
    			mWebViewNotice.setVisibility(View.VISIBLE);
    			mWebViewNotice.loadUrl(_event.mLink);
			} else {
    			mButtonOpenAD.setVisibility(View.VISIBLE);
    			mButtonOffToday.setVisibility(View.VISIBLE);
    			mWebViewNotice.setVisibility(View.GONE);
    			mImageViewAD.setVisibility(View.VISIBLE);
    			
    			// A cached image file is shown now; otherwise the placeholder stays until
    			// onLoadDone swaps in the downloaded file.
    			String _fileName = _event.mItemImage.getFileName();
    	    	String _filePath = mFileFactory.getFilePath(_fileName);
    			if(mFileFactory.isFile(_fileName)) {
    				Drawable _drawable = mImageFactory.loadDrawable(_filePath);
    				mImageViewAD.setImageDrawable(_drawable);
    			} else {
    				mImageViewAD.setImageResource(R.drawable.img_ad);
    			}
    			
    			// INVISIBLE rather than GONE keeps the layout space of a missing open button, so
    			// the other buttons stay in place.
    			if(_event.mLink == null || _event.mLink.isEmpty()) {
        			mButtonOpenAD.setVisibility(View.INVISIBLE);
    			}
			}
		}
    }
    //-------------------------------------------------------------------------
    /**
     * File Loader
     * @see {@link AsyncFileLoader}
     */
    private AsyncFileLoader mAsyncFileLoader;
    
    private void _startFileLoader(final ArrayList<ItemImage> files) {
    	AppLog.i(TAG, "_startFileLoader()");
    	// An empty list starts no loader, and any earlier loader is left as it is.
    	if (files.size() > 0) {
    		System.gc();
    		// Only one loader runs at a time; a running one is cancelled before a new one replaces
    		// it.
    		if (mAsyncFileLoader != null && !mAsyncFileLoader.isCancelled()) {
    			mAsyncFileLoader.cancel(true);
    			mAsyncFileLoader = null;
    		}
    		mAsyncFileLoader = new AsyncFileLoader(files, mOnFileLoadListener);
    		// Runs with no parameters, since the file list was given to the constructor.
    		mAsyncFileLoader.execute((Void[]) null);
    	}
    }
    
    private void _stopFileLoader() {
    	AppLog.i(TAG, "_stopFileLoader()");
    	if(mAsyncFileLoader != null) {
    		mAsyncFileLoader.cancel(true);
    		mAsyncFileLoader = null;
    	}
    }
    
    private final AsyncFileLoader.OnLoadListener mOnFileLoadListener = new AsyncFileLoader.OnLoadListener() {
		@Override
		public void onLoadDone(int idx) {			
			// The loader reports a position in getImages(), which holds only the events that have an
			// image, so the position is matched by that image rather than by the event's mIdx. Only
			// the event currently on screen gets its image swapped in.
			ItemImage _image = mItemIntro.getImages().get(idx);
			ItemIntro.XEvent _event = mItemIntro.getEvent();
			if(_event != null && _image == _event.mItemImage) {
	        	String _fileName = _event.mItemImage.getFileName();
	        	String _filePath = mFileFactory.getFilePath(_fileName);
				if(mFileFactory.isFile(_fileName)) {
					Drawable _drawable = mImageFactory.loadDrawable(_filePath);
					mImageViewAD.setImageDrawable(_drawable);
				} else {
					mImageViewAD.setImageResource(R.drawable.img_ad);
				}
			}
		}

		@Override
		public void onLoadComplete() {
		}	
    };
	//-------------------------------------------------------------------------
    /**
     * Functions
     */
	private void _start() {
		// finish after startActivity removes the intro from the back stack, so Back from the WORK
		// screen does not return here.
		Intent _intent = new Intent("com.sellador.godaesang.action.WORK");
		startActivity(_intent);
		finish();
	}
	
	private void _openBrowser(String url) {
		AppLog.i(TAG, "_openBrowser("+url+")");
		try {
			Intent _intent = new Intent(Intent.ACTION_VIEW);
			// A null or malformed url throws inside the try, and it is only printed.
			Uri _uri = Uri.parse(url);
			_intent.setData(_uri);
			startActivity(_intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	//-------------------------------------------------------------------------
    /**
     * Dialogs
     */    
    private void _showDialogSignin() {
    	// On confirm the SIGNIN screen opens; any other button just closes the dialog.
    	String _title = mResources.getString(R.string.dialog_title_notice);
    	String _message = mResources.getString(R.string.dialog_message_signin);
    	XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					Intent _intent = new Intent("com.sellador.godaesang.action.SIGNIN");
					startActivity(_intent);					
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					break;
				}
			}
		});
    }
    
    private void _showDialogFinish() {
    	// The exit dialog has an empty title and only the message.
    	String _title = "";
    	String _message = mResources.getString(R.string.dialog_app_close);    	
    	XDialogCommon.show(this, XDialogCommon.TYPE_ALERT, _title, _message, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// Finishing here makes isFinishing true, so a startup result that arrives
					// later is dropped in _handleREQ_SUCCESS.
					finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					break;
				}
			}
		});
    }    
}
//-----------------------------------------------------------------------------

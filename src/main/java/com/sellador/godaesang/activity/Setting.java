/*
 * Implements a settings screen where a base menu swaps in one of three sub-panels (account
 * sign-out, profile edit, version check), with mStatus recording which panel is showing so that
 * back navigation can return to the menu. Work that may block goes through mHandler. A REQ_*
 * message shows the progress dialog, stores a CMD_* value in mCMD and starts a thread on
 * mRunnable. mRunnable dispatches to a _runCMD_* method, which posts REQ_SUCCESS or REQ_FAIL back
 * with the request code in arg1, and the UI is updated from that. The user model comes from the
 * ItemUser singleton and is edited in place, and the fetched version array is cached in mVersion.
 * onCreate binds every view before onResume or any click handler uses them.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.push.XPushMessage;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.widget.AdapterSpinner;
import com.sellador.godaesang.widget.XDialogCommon;

import java.util.ArrayList;

public class Setting extends Activity 
{
	private final String TAG = Setting.class.getSimpleName();
	
	private ItemUser		mItemUser;
	private ServiceAPI		mServiceAPI;
	
	private ProgressDialog 	mProgress;
	private Resources 		mResources;
	private boolean 		mLoaded;
	private boolean 		mOnlyProfile;
	
	private ImageButton 	mButtonBack;
	
	private TextView 		mTextTitle;
	private LinearLayout 	mLayoutBase;
	private Button 			mButtonSignin;
	private Button 			mButtonProfile;
	private ImageButton 	mButtonPush;
	
	private Button 			mButtonVersion;
	private Button 			mButtonEmail;
	
	private LinearLayout 	mLayoutSignin;
	private ImageView 		mViewSocialIcon;
	private TextView 		mViewSocialName;
	private TextView 		mViewSocialTime;
	
	private Button 			mButtonSignout;
	private LinearLayout 	mLayoutProfile;
	private TextView 		mViewUName;
	private Spinner 		mSpinnerRegion;
	private Button 			mButtonYYYY;
	private Button 			mButtonMM;
	private Button 			mButtonDD;
							
	private ImageButton 	mButtonMale;
	private ImageButton 	mButtonFemale;
	private Button 			mButtonProfileSave;
	
	private LinearLayout 	mLayoutVersion;
	private TextView 		mViewVerCurr;
	private TextView 		mViewVerRecent;
	private Button 			mButtonUpdate;
	
	/**
	 * Panel states. mStatus is set when a menu entry opens a panel and reset to STATUS_BASE when
	 * _onClick_TITLE_L01 closes it.
	 */
	private final int STATUS_BASE = 0;
	private final int STATUS_SIGNOUT = 1;
	private final int STATUS_PROFILE = 2;
	private final int STATUS_VERSION = 3;
	private int mStatus;
	
	/**
	 * Request codes serve two roles: as msg.what they start a background command, and as msg.arg1
	 * of a REQ_SUCCESS or REQ_FAIL message they say which command finished.
	 */
	private final int REQ_SIGNOUT 	= 101;
	private final int REQ_PROFILE 	= 201;
	private final int REQ_VERSION 	= 301;
	private final int REQ_SET_PUSH 	= 401;

	private final int REQ_SUCCESS = 901;
	private final int REQ_FAIL = 999;
	/**
	 * A Handler built without a Looper binds to the thread constructing the activity, which is the
	 * main thread, so every handleMessage branch may touch views.
	 */
	@SuppressLint("HandlerLeak") private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REQ_SIGNOUT:	_handleREQ_SIGNOUT();		break;
				case REQ_PROFILE: 	_handleREQ_PROFILE();		break;
				case REQ_VERSION: 	_handleREQ_VERSION();		break;
				case REQ_SET_PUSH:	_handleREQ_SET_PUSH();		break;
				case REQ_SUCCESS:	_handleREQ_SUCCESS(msg.arg1);	break;
				case REQ_FAIL:		_handleREQ_FAIL(msg.arg1);		break;
			}
		}
	};
	
	/**
	 * The progress dialog is shown before the worker starts and is dismissed only by
	 * _handleREQ_SUCCESS or _handleREQ_FAIL.
	 */
	private void _handleREQ_SIGNOUT()
	{
		if (mProgress != null) 
			mProgress.show();
		
		// The command is stored before start(), and Thread.start orders this write before anything
		// the new thread does, so mRunnable reads CMD_SIGNOUT.
		_setCommand(CMD_SIGNOUT);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_PROFILE()
	{
		if (mProgress != null) 
			mProgress.show();
		
		_setCommand(CMD_PROFILE);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_VERSION()
	{
		if (mProgress != null) 
			mProgress.show();
		
		_setCommand(CMD_VERSION);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	private void _handleREQ_SET_PUSH()
	{
		if (mProgress != null) 
			mProgress.show();
		
		_setCommand(CMD_SET_PUSH);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}
	
	/**
	 * Runs on the UI thread. It clears the pending command and then applies the result of the
	 * finished request named by req.
	 */
	private void _handleREQ_SUCCESS(int req)
	{
		if (mProgress != null) 
			mProgress.dismiss();
		
		_setCommand(CMD_NULL);
		if (REQ_SIGNOUT == req)
		{
			finish();
		}
		else if (REQ_PROFILE == req)
		{
			// A saved profile leaves the panel through the back logic, which returns to the base
			// menu, or finishes the activity in profile-only mode.
			_onClick_TITLE_L01();
		}
		else if (REQ_VERSION == req)
		{
			mViewVerCurr.setText(mItemUser.mVersionName);
			// mVersion[0] is the latest version name, compared case-insensitively with the
			// installed one. When they match, the update button is hidden.
			mViewVerRecent.setText(mVersion[0]);
			if (mVersion[0].equalsIgnoreCase(mItemUser.mVersionName))
				mButtonUpdate.setVisibility(View.INVISIBLE);
			else 
				mButtonUpdate.setVisibility(View.VISIBLE);
		}
		else if (REQ_SET_PUSH == req)
		{
			// Flips the local flag to the value the worker just sent to the server, which was the
			// opposite of mPushAlarm. Example: mPushAlarm true, worker sent false, success turns
			// the checkbox off and stores false.
			if (!mItemUser.mPushAlarm)
			{
				mButtonPush.setImageResource(R.drawable.ic_check_on_01);
				mItemUser.setPushAlarm(true);
			}
			else
			{
				mButtonPush.setImageResource(R.drawable.ic_check_off_01);
				mItemUser.setPushAlarm(false);
			}
		}
	}
	
	/**
	 * Failure keeps the model unchanged. A failed push toggle only dismisses the progress dialog,
	 * so the checkbox keeps its old state.
	 */
	private void _handleREQ_FAIL(int req)
	{
		if (mProgress != null) 
			mProgress.dismiss();
		
		_setCommand(CMD_NULL);
		if (REQ_SIGNOUT == req)
		{
			AppLog.w(TAG, "REQ_SIGNOUT Fail");
		}
		else if (REQ_PROFILE == req)
		{
			// The toast text is whatever message ServiceAPI recorded for its last call.
			Toast.makeText(this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT).show();
		}
		else if (REQ_VERSION == req)
		{
			// mVersion is still null after a failed fetch, so the next time the version panel
			// opens it requests the version again.
			mViewVerCurr.setText(mItemUser.mVersionName);
			mViewVerRecent.setText("");
			mButtonUpdate.setVisibility(View.INVISIBLE);
			Toast.makeText(this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The command the next worker thread will run. It is set on the UI thread before each start
	 * and reset to CMD_NULL when a result arrives.
	 */
	private int mCMD;
	private final int CMD_NULL 		= 0;
	private final int CMD_SIGNOUT 	= 101;
	private final int CMD_PROFILE	= 201;
	private final int CMD_VERSION	= 301;
	private final int CMD_SET_PUSH 	= 401 ;
	
	private void _setCommand(int cmd)
	{
		mCMD = cmd;
	}
	
	private int _getCommand()
	{
		return mCMD;
	}
	
	// Runs the pending command off the UI thread; results are posted back through mHandler
	private final Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The command is read once at the start. CMD_NULL and unknown values match no case and
			// post nothing.
			int _cmd = _getCommand();
			switch (_cmd)
			{
				case CMD_SIGNOUT: 	_runCMD_SIGNOUT();		break;
				case CMD_PROFILE:	_runCMD_PROFILE();		break;
				case CMD_VERSION:	_runCMD_VERSION();		break;
				case CMD_SET_PUSH:	_runCMD_SET_PUSH();		break;
			}
		}
	};
	
	/**
	 * Sign-out is reported as success unconditionally, so the activity finishes after it.
	 */
	private void _runCMD_SIGNOUT()
	{
		mItemUser.signout();
		Message _msg = mHandler.obtainMessage();
		_msg.what = REQ_SUCCESS; 
		_msg.arg1 = REQ_SIGNOUT;
		mHandler.sendMessage(_msg);
	}
	
	/**
	 * Maps the boolean server result to a REQ_SUCCESS or REQ_FAIL message tagged REQ_PROFILE.
	 */
	private void _runCMD_PROFILE()
	{
		boolean _success = mServiceAPI.reqSET_USER_INFO(mItemUser);
		if (!_success)
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL; 
			_msg.arg1 = REQ_PROFILE;
			mHandler.sendMessage(_msg);
		}
		else
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS; 
			_msg.arg1 = REQ_PROFILE;
			mHandler.sendMessage(_msg);
		}
	}
	
	/**
	 * Cached version reply. Index 0 is the latest version name and index 1 is parsed as the URI
	 * the update button opens. It is null until a fetch returns non-null.
	 */
	private String[] mVersion;
	private void _runCMD_VERSION()
	{
		mVersion = mServiceAPI.reqGET_APP_VERSION();
		if (mVersion != null) 
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS; 
			_msg.arg1 = REQ_VERSION;
			mHandler.sendMessage(_msg);
		}
		else 
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL; 
			_msg.arg1 = REQ_VERSION;
			mHandler.sendMessage(_msg);
		}
	}
	
	/**
	 * Asks the server for the opposite of the current flag. The local flag changes only later, in
	 * _handleREQ_SUCCESS.
	 */
	private void _runCMD_SET_PUSH()
	{
		boolean _success;
		if (mItemUser.mPushAlarm) 
			_success = mServiceAPI.reqSET_ALARM_ALLOW(mItemUser, false);
		else 
			_success = mServiceAPI.reqSET_ALARM_ALLOW(mItemUser, true);
		
		if (_success)
		{
			// When the push registration id is non-empty it is also sent as the token. That call's
			// result does not change the success message.
			String _token = XPushMessage.getUserId(this);
			if (!_token.isEmpty())
				mServiceAPI.reqSET_PUSH_TOKEN(mItemUser, _token);
			
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS; 
			_msg.arg1 = REQ_SET_PUSH;
			mHandler.sendMessage(_msg);
		}
		else
		{
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL; 
			_msg.arg1 = REQ_SET_PUSH;
			mHandler.sendMessage(_msg);
		}
	}
	
	/**
	 * DatePicker months are 0-based. Picking March gives monthOfYear 2, which is stored and shown
	 * as 3. _onClick_PROFILE_BIRTHDAY subtracts 1 again when opening the picker.
	 */
	private final DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{		
			mItemUser.setBirthday(year, monthOfYear+1, dayOfMonth);
			mButtonYYYY.setText(year + "");
			mButtonMM.setText((monthOfYear+1) + "");
			mButtonDD.setText(dayOfMonth + "");
		}
	};
	
	/**
	 * Shared by every clickable view and dispatched on view id. The year, month and day buttons
	 * all open the same date picker.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			int _id = v.getId();
			switch (_id)
			{
				case R.id.btn_title_l01: 			_onClick_TITLE_L01();			break;
				case R.id.btn_setting_menu_signin: 	_onClick_SETTING_MENU_SIGNIN(); break;
				case R.id.btn_setting_menu_profile: _onClick_SETTING_MENU_PROFILE();break;
				case R.id.btn_setting_menu_push: 	_onClick_SETTING_MENU_PUSH();	break;
				case R.id.btn_setting_menu_version: _onClick_SETTING_MENU_VERSION();break;
				case R.id.btn_setting_menu_email: 	_onClick_SETTING_MENU_EMAIL();	break;
				case R.id.btn_profile_yyyy: 		_onClick_PROFILE_BIRTHDAY();	break;
				case R.id.btn_profile_mm: 			_onClick_PROFILE_BIRTHDAY();	break;
				case R.id.btn_profile_dd: 			_onClick_PROFILE_BIRTHDAY();	break;
				case R.id.btn_profile_mail: 		_onClick_PROFILE_SEX(ItemUser.SEX_MALE);		break;
				case R.id.btn_profile_femail: 		_onClick_PROFILE_SEX(ItemUser.SEX_FEMALE);		break;
				case R.id.btn_profile_save: 		_onClick_PROFILE_SAVE();		break;
				case R.id.btn_setting_signout: 		_onClick_SETTING_SIGNOUT();		break;
				case R.id.btn_setting_update: 		_onClick_SETTING_UPDATE();		break;
			}
		}
	};

	/**
	 * Shared by the title back button, the hardware back key and a successful profile save. In
	 * profile-only mode it always finishes. Otherwise a sub-panel returns to the base menu, and
	 * the base menu finishes the activity.
	 */
	private void _onClick_TITLE_L01()
	{
		if (mOnlyProfile)
		{
			finish();
		}
		else
		{
			switch (mStatus)
			{
				case STATUS_BASE:		finish();								break;
										
				case STATUS_SIGNOUT:	
					mTextTitle.setText(R.string.setting_title);
					mLayoutBase.setVisibility(View.VISIBLE);
					mLayoutSignin.setVisibility(View.GONE);
					mStatus = STATUS_BASE;
					break;
									
				case STATUS_PROFILE:		
					mTextTitle.setText(R.string.setting_title);
					mLayoutBase.setVisibility(View.VISIBLE);
					mLayoutProfile.setVisibility(View.GONE);
					mStatus = STATUS_BASE;
					break;
									
				case STATUS_VERSION:	
					mTextTitle.setText(R.string.setting_title);
					mLayoutBase.setVisibility(View.VISIBLE);
					mLayoutVersion.setVisibility(View.GONE);
					mStatus = STATUS_BASE;
					break;
			}
		}
	}

	/**
	 * Opens the account panel, which is tracked as STATUS_SIGNOUT. Its icon, id and date are
	 * refilled from mItemUser each time it opens.
	 */
	private void _onClick_SETTING_MENU_SIGNIN()
	{
		mTextTitle.setText(R.string.setting_menu_signin);
		mLayoutBase.setVisibility(View.INVISIBLE);
		mStatus = STATUS_SIGNOUT;
		mLayoutSignin.setVisibility(View.VISIBLE);
		
		mViewSocialIcon.setImageResource(mItemUser.getRidShareMediaIcon());
		mViewSocialName.setText(mItemUser.mUID);
		mViewSocialTime.setText(mItemUser.mUDate);
	}

	private void _onClick_SETTING_SIGNOUT()
	{
		_showDialogSignout();
	}

	/**
	 * The region adapter and its listener are rebuilt on every opening. Selections write straight
	 * into mItemUser and reach the server only when Save is pressed.
	 */
	private void _onClick_SETTING_MENU_PROFILE()
	{
		mTextTitle.setText(R.string.setting_menu_profile);
		mLayoutBase.setVisibility(View.INVISIBLE);
		mStatus = STATUS_PROFILE;
		mLayoutProfile.setVisibility(View.VISIBLE);
		
		mViewUName.setText(mItemUser.mUName);
		ArrayList<String> _regionNames = mItemUser.getRegionNames();
		AdapterSpinner _adapter = new AdapterSpinner(this, android.R.layout.simple_spinner_item, _regionNames.toArray(new String[_regionNames.size()]));
		_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerRegion.setPromptId(R.string.setting_profile_region);
		mSpinnerRegion.setAdapter(_adapter);
		mSpinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				mItemUser.setRegion(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// The stored index is selected after the listener is attached, so any onItemSelected fired
		// for it writes back the same region.
		mSpinnerRegion.setSelection(mItemUser.getRegionIdx());
		mButtonYYYY.setText(mItemUser.mYYYY + "");
		mButtonMM.setText(mItemUser.mMM + "");
		mButtonDD.setText(mItemUser.mDD + "");
		// Sex 0 checks mButtonMale and any other value checks mButtonFemale, matching
		// _onClick_PROFILE_SEX.
		if (mItemUser.mSex == ItemUser.SEX_MALE)
		{
			mButtonMale.setImageResource(R.drawable.ic_check_on_01);
			mButtonFemale.setImageResource(R.drawable.ic_check_off_01);
		}
		else
		{
			mButtonMale.setImageResource(R.drawable.ic_check_off_01);
			mButtonFemale.setImageResource(R.drawable.ic_check_on_01);
		}
	}
	
	/**
	 * Opens on the stored birthday, converting the 1-based month to the picker's 0-based month.
	 */
	private void _onClick_PROFILE_BIRTHDAY()
	{
		DatePickerDialog _dialog = new DatePickerDialog(this, mOnDateSetListener, mItemUser.mYYYY, mItemUser.mMM-1, mItemUser.mDD);
		_dialog.show();
	}
	
	/**
	 * Keeps exactly one of the two checkboxes on and records the choice in the model.
	 */
	private void _onClick_PROFILE_SEX(int sex)
	{
		if (sex == ItemUser.SEX_MALE)
		{
			mButtonMale.setImageResource(R.drawable.ic_check_on_01);
			mButtonFemale.setImageResource(R.drawable.ic_check_off_01);
			mItemUser.setSex(ItemUser.SEX_MALE);
		}
		else
		{
			mButtonMale.setImageResource(R.drawable.ic_check_off_01);
			mButtonFemale.setImageResource(R.drawable.ic_check_on_01);
			mItemUser.setSex(ItemUser.SEX_FEMALE);
		}
	}
	
	/**
	 * Starts the upload of the edited model through the handler. Success closes the panel.
	 */
	private void _onClick_PROFILE_SAVE()
	{
		mHandler.sendEmptyMessage(REQ_PROFILE);
	}
	
	/**
	 * The push toggle has no panel. The checkbox changes only after the server accepts the new
	 * value.
	 */
	private void _onClick_SETTING_MENU_PUSH()
	{
		mHandler.sendEmptyMessage(REQ_SET_PUSH);
	}
	
	/**
	 * A cached mVersion is shown without a request. Only a null cache triggers a fetch, and that
	 * fetch fills the same views in _handleREQ_SUCCESS.
	 */
	private void _onClick_SETTING_MENU_VERSION()
	{
		mTextTitle.setText(R.string.setting_category_version);
		mLayoutBase.setVisibility(View.INVISIBLE);
		mStatus = STATUS_VERSION;
		mLayoutVersion.setVisibility(View.VISIBLE);
		
		if (mVersion == null)
		{
			mHandler.sendEmptyMessage(REQ_VERSION);
		}
		else
		{
			mViewVerCurr.setText(mItemUser.mVersionName);
			mViewVerRecent.setText(mVersion[0]);
			if (mVersion[0].equalsIgnoreCase(mItemUser.mVersionName))
				mButtonUpdate.setVisibility(View.INVISIBLE);
			else
				mButtonUpdate.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens a mail composer addressed to the string resource. Any exception, such as no app
	 * handling mailto, is printed and the screen stays as it is.
	 */
	private void _onClick_SETTING_MENU_EMAIL()
	{
		try
		{
			String _email = mResources.getString(R.string.setting_menu_email);
			Intent _intent = new Intent (Intent.ACTION_SENDTO, Uri.parse("mailto:"+_email));
			startActivity(_intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens mVersion[1] with ACTION_VIEW. Exceptions from parsing or from a missing handler are
	 * printed and ignored.
	 */
	private void _onClick_SETTING_UPDATE()
	{
		try 
		{
			Intent _intent = new Intent(Intent.ACTION_VIEW);
			Uri _uri = Uri.parse(mVersion[1]);
			_intent.setData(_uri);
			startActivity(_intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Binds every view and listener, shows only the base menu, and prepares the progress dialog.
	 * It must run before onResume, which reads mButtonPush and mButtonVersion.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		mLoaded = false;
		// With the boolean extra key_set_profile true, the screen acts as a profile editor alone:
		// onResume opens the profile panel and back finishes the activity.
		mOnlyProfile = getIntent().getBooleanExtra("key_set_profile", false);
		mResources = getResources();
		mItemUser = ItemUser.getInstance();
		mServiceAPI = ServiceAPI.getInstance();

		mButtonBack = (ImageButton) findViewById(R.id.btn_title_l01);
		mButtonBack.setOnClickListener(mOnClickListener);
		mTextTitle = (TextView) findViewById(R.id.txt_title);
		mTextTitle.setText(R.string.setting_title);
		findViewById(R.id.btn_title_r02).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_title_dvide_r).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_title_r01).setVisibility(View.INVISIBLE);
		
		mStatus = STATUS_BASE;
		mLayoutBase = (LinearLayout) findViewById(R.id.setting_base);
		mLayoutBase.setVisibility(View.VISIBLE);
		mButtonSignin = (Button) findViewById(R.id.btn_setting_menu_signin);
		mButtonSignin.setOnClickListener(mOnClickListener);
		
		mLayoutSignin = (LinearLayout) findViewById(R.id.setting_signout);
		mViewSocialIcon = (ImageView) findViewById(R.id.img_setting_signout_sns);
		mViewSocialName = (TextView) findViewById(R.id.txt_setting_signout_sns);
		mViewSocialTime = (TextView) findViewById(R.id.txt_setting_signout_time);
		mButtonSignout = (Button) findViewById(R.id.btn_setting_signout);
		mButtonSignout.setOnClickListener(mOnClickListener);
		mLayoutSignin.setVisibility(View.GONE);
		
		mButtonProfile = (Button) findViewById(R.id.btn_setting_menu_profile);
		mButtonProfile.setOnClickListener(mOnClickListener);
		
		mLayoutProfile = (LinearLayout) findViewById(R.id.setting_profile);
		mViewUName = (TextView) findViewById(R.id.txt_profile_uname);
		mSpinnerRegion = (Spinner) findViewById(R.id.spinner_profile_region);
		mButtonYYYY = (Button) findViewById(R.id.btn_profile_yyyy);
		mButtonYYYY.setOnClickListener(mOnClickListener);
		mButtonMM = (Button) findViewById(R.id.btn_profile_mm);
		mButtonMM.setOnClickListener(mOnClickListener);
		mButtonDD = (Button) findViewById(R.id.btn_profile_dd);
		mButtonDD.setOnClickListener(mOnClickListener);
		
		mButtonMale = (ImageButton) findViewById(R.id.btn_profile_mail);
		mButtonMale.setOnClickListener(mOnClickListener);
		mButtonFemale = (ImageButton) findViewById(R.id.btn_profile_femail);
		mButtonFemale.setOnClickListener(mOnClickListener);
		mButtonProfileSave = (Button) findViewById(R.id.btn_profile_save);
		mButtonProfileSave.setOnClickListener(mOnClickListener);
		mLayoutProfile.setVisibility(View.GONE);
		
		mButtonPush = (ImageButton) findViewById(R.id.btn_setting_menu_push);
		mButtonPush.setOnClickListener(mOnClickListener);
		
		// Cleared so that the first opening of the version panel fetches from the server.
		mVersion = null;
		mButtonVersion = (Button) findViewById(R.id.btn_setting_menu_version);
		mButtonVersion.setOnClickListener(mOnClickListener);
		
		mLayoutVersion = (LinearLayout) findViewById(R.id.setting_update);
		mViewVerCurr = (TextView) findViewById(R.id.txt_version_curr);
		mViewVerRecent = (TextView) findViewById(R.id.txt_version_recent);
		mButtonUpdate = (Button) findViewById(R.id.btn_setting_update);
		mButtonUpdate.setOnClickListener(mOnClickListener);
		mLayoutProfile.setVisibility(View.GONE);
		
		mButtonEmail = (Button) findViewById(R.id.btn_setting_menu_email);
		mButtonEmail.setOnClickListener(mOnClickListener);
		
		mCMD = CMD_NULL;
		// Made non-cancelable so the dialog cannot be dismissed while a worker thread runs. Only
		// the result handlers close it.
		mProgress = new ProgressDialog(this, R.style.dialog_transparent);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
	}
	
	/**
	 * While mLoaded is false, syncs the push checkbox and the version label from the model and, in
	 * profile-only mode, opens the profile panel.
	 */
	@Override
	protected void onResume() 
	{
		if (!mLoaded)
		{
			if (mItemUser.mPushAlarm) 
				mButtonPush.setImageResource(R.drawable.ic_check_on_01);
			else
				mButtonPush.setImageResource(R.drawable.ic_check_off_01);
			
			// The version menu button shows the installed version name. The version check
			// later shows or hides the update button.
			mButtonVersion.setText(mItemUser.mVersionName);
			
			if (mOnlyProfile)
			{
				_onClick_SETTING_MENU_PROFILE();
			}
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause()
	{	
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{	
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Routes the back key through the same panel logic, so an open sub-panel closes before the
	 * activity does.
	 */
	@Override
	public void onBackPressed()
	{
		_onClick_TITLE_L01();
	}

	/**
	 * Asks for confirmation. Only the positive button starts sign-out, and the neutral and
	 * negative buttons just close the dialog.
	 */
	private void _showDialogSignout()
	{
		String _title = mResources.getString(R.string.dialog_title_notice);
		String _message = mResources.getString(R.string.dialog_message_signout);
		XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
                case DialogInterface.BUTTON_POSITIVE:
                	dialog.dismiss();
					mHandler.sendEmptyMessage(REQ_SIGNOUT);
                    break;
                    
                case DialogInterface.BUTTON_NEUTRAL:
                	dialog.dismiss();
                    break;
                    
                case DialogInterface.BUTTON_NEGATIVE:
                	dialog.dismiss();
                    break;
				}
			}
		});
	}
}

/*
 * Runs a sign-in wizard whose position is held in mStep and advanced one step per _updateLayout()
 * call: choosing a social account, entering a user name, an offer to fill in a profile, then the
 * profile form. UI events and social callbacks post request codes to mHandler, whose handlers show
 * the progress dialog, store a command in mCMD and start a worker thread running mRunnable. The
 * worker calls ServiceAPI on the shared ItemUser singleton and posts REQ_SUCCESS or REQ_FAIL back
 * with the original request in arg1, so dialog and layout changes run on the UI thread. A
 * successful account check or profile save finishes the activity.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.push.XPushMessage;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.social.XUmengSocial;
import com.sellador.godaesang.widget.AdapterSpinner;

import java.util.ArrayList;

public class Signin extends Activity {
	private final String 				TAG 					= Signin.class.getSimpleName();
	/**
	 * Current wizard step. Only _updateLayout() changes it, each call raising it by one from
	 * STEP_00 up to STEP_04; after that, further calls are ignored.
	 */
	private int							mStep;
	private final int					STEP_00					= 0;								// stop
	private final int					STEP_01					= 1;								// account
	private final int					STEP_02					= 2;								// account uname
	private final int					STEP_03					= 3;								// profile
	private final int					STEP_04					= 4;								// ready
	private ItemUser					mItemUser;
	private ServiceAPI					mServiceAPI;
	private ProgressDialog				mProgress;
	private XUmengSocial				mXUmengSocial;
	private ImageButton					mButtonClose;
	private LinearLayout				mLayoutProgress;
	private ImageView					mImageSetAccount;
	private TextView					mTextSetAccount;
	private TextView					mTextSetUName;
	private LinearLayout				mLayoutStep1;
	private Button						mButtonSina;
	private RelativeLayout				mLayoutStep2;
	private TextView					mTextUNameCount;
	private InputMethodManager			mInputMM;
	private EditText					mEditUName;
	private LinearLayout				mLayoutStep3;
	private LinearLayout				mLayoutStep4;
	private TextView					mTextUName;
	private Spinner						mSpinnerRegion;
	private Button						mButtonYYYY;
	private Button						mButtonMM;
	private Button						mButtonDD;
	private ImageButton					mButtonMale;
	private ImageButton					mButtonFemale;
	private Button						mButtonProfileSave;
	private Button						mButton01;
	private Button						mButton02;

	/**
	 * Request codes serve as message what values and, through the CMD_* fields, as worker
	 * commands. REQ_SUCCESS and REQ_FAIL carry one of the first three in arg1, so one pair of
	 * handlers can finish any request.
	 */
	private final int					REQ_CHECK				= 101;
	private final int					REQ_SIGNIN				= 201;
	private final int					REQ_PROFILE				= 301;
	private final int					REQ_SUCCESS				= 901;								// arg1: 101:REQ_CHECK, 201:REQ_SIGNIN, 301:REQ_PROFILE
	private final int					REQ_FAIL				= 999;								// arg1: 101:REQ_CHECK, 201:REQ_SIGNIN, 301:REQ_PROFILE
	/**
	 * The Handler is created while the activity is constructed on the main thread, so the
	 * no-argument constructor ties it to that thread's looper. Messages sent from worker threads
	 * are therefore handled where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler				mHandler				= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REQ_CHECK :
					_handleREQ_CHECK();
					break;
				case REQ_SIGNIN :
					_handleREQ_SIGNIN();
					break;
				case REQ_PROFILE :
					_handleREQ_PROFILE();
					break;
				case REQ_SUCCESS :
					_handleREQ_SUCCESS(msg.arg1);
					break;
				case REQ_FAIL :
					_handleREQ_FAIL(msg.arg1);
					break;
			}
		}
	};

	/**
	 * Progress is shown before the thread starts and is dismissed only by the success or fail
	 * handlers.
	 */
	private void _handleREQ_CHECK() {
		if (null != mProgress) {
			mProgress.show();
		}
		_setCommand(CMD_CHECK);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	private void _handleREQ_SIGNIN() {
		// An empty or never-typed name is refused here with a hint toast, before any thread
		// starts.
		if (null == mUName || mUName.isEmpty()) {
			Toast.makeText(this, R.string.signin_uname_hint, Toast.LENGTH_SHORT).show();
		} else {
			if (null != mProgress) {
				mProgress.show();
			}
			_setCommand(CMD_SIGNIN);
			Thread _thread = new Thread(mRunnable);
			_thread.start();
		}
	}

	/**
	 * Resets the command, then branches on the finished request. An existing account found by
	 * REQ_CHECK advances the layout and closes the wizard at once; a new sign-in advances to the
	 * profile offer; a saved profile closes.
	 */
	private void _handleREQ_SUCCESS(int req) {
		if (null != mProgress) {
			mProgress.dismiss();
		}
		_setCommand(CMD_NULL);
		if (REQ_CHECK == req) {
			_updateLayout();
			finish();
		} else if (REQ_SIGNIN == req) {
			_updateLayout();
		} else if (REQ_PROFILE == req) {
			finish();
		}
	}

	/**
	 * A failed check is silent, leaving the user on the name step to choose a name. A failed
	 * sign-in rolls back the signed-in state and shows the server message. A failed profile save
	 * only shows the message, so the form stays open for another try.
	 */
	private void _handleREQ_FAIL(int req) {
		if (null != mProgress) {
			mProgress.dismiss();
		}
		_setCommand(CMD_NULL);
		if (REQ_CHECK == req) {
		} else if (REQ_SIGNIN == req) {
			mItemUser.signout();
			Toast.makeText(this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT).show();
		} else if (REQ_PROFILE == req) {
			Toast.makeText(this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void _handleREQ_PROFILE() {
		if (null != mProgress) {
			mProgress.show();
		}
		_setCommand(CMD_PROFILE);
		Thread _thread = new Thread(mRunnable);
		_thread.start();
	}

	/**
	 * Command for the next worker thread. It is written on the UI thread just before
	 * Thread.start(), which makes the write visible to the worker. The values equal the request
	 * codes, so each handler passes its own code straight through.
	 */
	private int							mCMD;
	private final int					CMD_NULL				= 0;
	private final int					CMD_CHECK				= REQ_CHECK;
	private final int					CMD_SIGNIN				= REQ_SIGNIN;
	private final int					CMD_PROFILE				= REQ_PROFILE;

	private void _setCommand(int cmd) {
		mCMD = cmd;
	}

	private int _getCommand() {
		return mCMD;
	}

	/**
	 * One Runnable is shared by every worker thread. Each run reads mCMD once at its start;
	 * CMD_NULL or any other value does nothing.
	 */
	private final Runnable				mRunnable				= new Runnable() {
		public void run() {
			int _cmd = _getCommand();
			switch (_cmd) {
				case CMD_CHECK :
					_runCMD_CHECK();
					break;
				case CMD_SIGNIN :
					_runCMD_SIGNIN();
					break;
				case CMD_PROFILE :
					_runCMD_PROFILE();
					break;
			}
		}
	};

	/**
	 * Looks up the account for the social credentials with an empty name. On success the user is
	 * marked signed in via signin(). On failure the three fields are blanked, so no half-filled
	 * identity stays on the shared singleton.
	 */
	private void _runCMD_CHECK() {
		mItemUser.mUID = mUID;
		mItemUser.mShare = mShare;
		mItemUser.mUName = "";
		boolean _success = mServiceAPI.reqGET_USER_INFO(mItemUser);
		if (true == _success) {
			mItemUser.signin();
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_CHECK;
			mHandler.sendMessage(_msg);
		} else {
			mItemUser.mUID = "";
			mItemUser.mShare = "";
			mItemUser.mUName = "";
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_CHECK;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * Registers the chosen name with the social credentials. After a successful sign-in the push
	 * token is sent only when it is non-empty. Its result is not checked, so a failed upload still
	 * reports REQ_SUCCESS.
	 */
	private void _runCMD_SIGNIN() {
		mItemUser.mUID = mUID;
		mItemUser.mShare = mShare;
		mItemUser.mUName = mUName;

		boolean _success = mServiceAPI.reqSET_SIGNIN(mItemUser);
		if (true == _success) {
			mItemUser.signin();
			String _token = XPushMessage.getUserId(this);
			if (false == _token.isEmpty()) {
				mServiceAPI.reqSET_PUSH_TOKEN(mItemUser, _token);
			}

			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_SIGNIN;
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_SIGNIN;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * Sends whatever birthday, sex and region the profile form has already written into mItemUser;
	 * no views are read here.
	 */
	private void _runCMD_PROFILE() {
		boolean _success = mServiceAPI.reqSET_USER_INFO(mItemUser);
		if (true == _success) {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_SUCCESS;
			_msg.arg1 = REQ_PROFILE;
			mHandler.sendMessage(_msg);
		} else {
			Message _msg = mHandler.obtainMessage();
			_msg.what = REQ_FAIL;
			_msg.arg1 = REQ_PROFILE;
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * Social credentials from onActionSignin and the name typed on the name step. They are copied
	 * into mItemUser only on the worker thread.
	 */
	private String						mShare;
	private String						mUID;
	private String						mUName;
	private final TextWatcher			mTextWatcher			= new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the whole field rather than the changed range, so mUName always equals the
			// current text and the counter shows its length; typing "abc" shows 3.
			Editable _editable = mEditUName.getEditableText();
			String _uname = _editable.toString();
			if (null == _uname || _uname.isEmpty()) {
				mUName = _uname;
				mTextUNameCount.setText(getResources().getString(R.string.signin_input_count, 0));
			} else {
				mUName = _uname;
				mTextUNameCount.setText(getResources().getString(R.string.signin_input_count, _uname.length()));
			}
		}
	};

	private final DatePickerDialog.OnDateSetListener mOnDateSetListener	= new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months run 0 to 11, while ItemUser keeps 1 to 12. Picking March gives
			// monthOfYear 2, which is stored and shown as 3.
			mItemUser.setBirthday(year, monthOfYear + 1, dayOfMonth);
			mButtonYYYY.setText(year + "");
			mButtonMM.setText((monthOfYear + 1) + "");
			mButtonDD.setText(dayOfMonth + "");
		}
	};

	private final XUmengSocial.OnActionListener mSocialActionListener	= new XUmengSocial.OnActionListener() {
		@Override
		public void onActionSignin(int rsp, String share, String uid) {
			AppLog.i(TAG, "onActionSignin(" + rsp + ", ...)");
			// Only a finished sign-in stores the credentials. Calling _updateLayout() then moves from
			// STEP_01 to STEP_02, and that step change sends REQ_CHECK.
			if (1 != rsp && XUmengSocial.RSP_SUCCESS == rsp) {
				mShare = share;
				mUID = uid;
				mUName = "";
				_updateLayout();
			}
		}

		@Override
		public void onActionShare(int rsp) {
		}

		@Override
		public void onActionSignout(int rsp) {
		}
	};

	private final View.OnClickListener	mOnClickListener		= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The three birthday buttons share one handler, and the two sex buttons pass fixed
			// constants.
			int _id = v.getId();
			switch (_id) {
				case R.id.btn_signin_close :
					_onClick_SIGNIN_CLOSE();
					break;
				case R.id.btn_signin_sns_sina :
					_onClick_SIGNIN_SNS(0);
					break;
				case R.id.btn_signin_01 :
					_onClick_SIGNIN_01();
					break;
				case R.id.btn_signin_02 :
					_onClick_SIGNIN_02();
					break;
				case R.id.btn_profile_yyyy :
					_onClick_PROFILE_BIRTHDAY();
					break;
				case R.id.btn_profile_mm :
					_onClick_PROFILE_BIRTHDAY();
					break;
				case R.id.btn_profile_dd :
					_onClick_PROFILE_BIRTHDAY();
					break;
				case R.id.btn_profile_mail :
					_onClick_PROFILE_SEX(ItemUser.SEX_MALE);
					break;
				case R.id.btn_profile_femail :
					_onClick_PROFILE_SEX(ItemUser.SEX_FEMALE);
					break;
				case R.id.btn_profile_save :
					_onClick_PROFILE_SAVE();
					break;
				default :
					break;
			}
		}
	};

	private void _onClick_SIGNIN_CLOSE() {
		finish();
	}

	/**
	 * Index 0 is the only one passed here, from the single social button. The outcome arrives
	 * later through mSocialActionListener.
	 */
	private void _onClick_SIGNIN_SNS(int idx) {
		mXUmengSocial.signin(idx);
	}

	/**
	 * The same button means something different per step: sign in with the typed name on the name
	 * step, open the profile form on the offer step, and save on the form step.
	 */
	private void _onClick_SIGNIN_01() {
		if (STEP_02 == mStep) {
			mHandler.sendEmptyMessage(REQ_SIGNIN);
		} else if (STEP_03 == mStep) {
			_updateLayout();
		} else if (STEP_04 == mStep) {
			mHandler.sendEmptyMessage(REQ_PROFILE);
		}
	}

	/**
	 * The second button acts only on the profile offer step, where it skips the profile by
	 * closing.
	 */
	private void _onClick_SIGNIN_02() {
		if (STEP_03 == mStep) {
			finish();
		}
	}

	private void _onClick_PROFILE_BIRTHDAY() {
		// Opens the picker on the stored birthday, turning the 1-based month back into the
		// picker's 0-based one; for example, mMM 12 becomes 11.
		DatePickerDialog _dialog = new DatePickerDialog(this, mOnDateSetListener, mItemUser.mYYYY, mItemUser.mMM - 1, mItemUser.mDD);
		_dialog.show();
	}

	private void _onClick_PROFILE_SEX(int sex) {
		// Any value other than SEX_MALE is treated as female, both for the check images and for
		// the stored sex.
		if (ItemUser.SEX_MALE == sex) {
			mButtonMale.setImageResource(R.drawable.ic_check_on_01);
			mButtonFemale.setImageResource(R.drawable.ic_check_off_01);
			mItemUser.setSex(ItemUser.SEX_MALE);
		} else {
			mButtonMale.setImageResource(R.drawable.ic_check_off_01);
			mButtonFemale.setImageResource(R.drawable.ic_check_on_01);
			mItemUser.setSex(ItemUser.SEX_FEMALE);
		}
	}

	private void _onClick_PROFILE_SAVE() {
		mHandler.sendEmptyMessage(REQ_PROFILE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only wires views and listeners. The first step is shown from onResume, because mStep
		// starts at STEP_00.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		mStep = STEP_00;
		mItemUser = ItemUser.getInstance();
		mServiceAPI = ServiceAPI.getInstance();
		mXUmengSocial = new XUmengSocial(this, mSocialActionListener);

		mButtonClose = (ImageButton) findViewById(R.id.btn_signin_close);
		mButtonClose.setOnClickListener(mOnClickListener);
		mLayoutProgress = (LinearLayout) findViewById(R.id.layout_signin_progress);
		mImageSetAccount = (ImageView) findViewById(R.id.img_signin_set_account);
		mTextSetAccount = (TextView) findViewById(R.id.txt_signin_set_account);
		mTextSetUName = (TextView) findViewById(R.id.txt_signin_set_uname);
		mLayoutStep1 = (LinearLayout) findViewById(R.id.layout_signin_step_1);
		mButtonSina = (Button) findViewById(R.id.btn_signin_sns_sina);
		mButtonSina.setOnClickListener(mOnClickListener);
		mLayoutStep2 = (RelativeLayout) findViewById(R.id.layout_signin_step_2);
		mTextUNameCount = (TextView) findViewById(R.id.txt_signin_uname_count);
		mInputMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mEditUName = (EditText) findViewById(R.id.input_signin_uname);
		mEditUName.addTextChangedListener(mTextWatcher);
		mLayoutStep3 = (LinearLayout) findViewById(R.id.layout_signin_step_3);

		mLayoutStep4 = (LinearLayout) findViewById(R.id.setting_profile);
		mTextUName = (TextView) findViewById(R.id.txt_profile_uname);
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
		mButton01 = (Button) findViewById(R.id.btn_signin_01);
		mButton01.setOnClickListener(mOnClickListener);
		mButton02 = (Button) findViewById(R.id.btn_signin_02);
		mButton02.setOnClickListener(mOnClickListener);

		mCMD = CMD_NULL;
		// The dialog is not cancelable, so back cannot dismiss it while a worker thread runs; only
		// REQ_SUCCESS or REQ_FAIL closes it.
		mProgress = new ProgressDialog(this, R.style.dialog_transparent);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
	}

	@Override
	protected void onResume() {
		// Only the first resume opens the social helper and shows step one. Later resumes, such as
		// returning from another activity, leave the wizard where it was.
		if (mStep == STEP_00) {
			mXUmengSocial.open();
			_updateLayout();
		}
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
		// Closes the helper opened in the first onResume.
		mXUmengSocial.close();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed on to mXUmengSocial unfiltered; its request codes are its own to
		// interpret.
		mXUmengSocial.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void _updateLayout() {
		// Once the form step is shown, further calls only log, so the form is never rebuilt.
		if (STEP_04 <= mStep) {
			AppLog.w(TAG, "_updateLayout() skipped");
			return;
		}

		// Everything is hidden first, so each branch only turns on what its step needs.
		mButtonClose.setVisibility(View.INVISIBLE);
		mLayoutProgress.setVisibility(View.INVISIBLE);
		mLayoutStep1.setVisibility(View.GONE);
		mLayoutStep2.setVisibility(View.GONE);
		mLayoutStep3.setVisibility(View.GONE);
		mLayoutStep4.setVisibility(View.GONE);
		mButton01.setVisibility(View.INVISIBLE);
		mButton02.setVisibility(View.INVISIBLE);

		// Step one shows the social button and greys the name label.
		if (mStep == STEP_00) {
			mButtonClose.setVisibility(View.VISIBLE);
			mLayoutProgress.setVisibility(View.VISIBLE);
			mImageSetAccount.setVisibility(View.GONE);
			mTextSetAccount.setText(R.string.signin_set_account_0);
			mTextSetAccount.setTextColor(getResources().getColor(R.color.txt_gray_l));
			mTextSetUName.setTextColor(getResources().getColor(R.color.txt_gray));
			mLayoutStep1.setVisibility(View.VISIBLE);
			mStep = STEP_01;
		} else if (STEP_01 == mStep) {
			mButtonClose.setVisibility(View.VISIBLE);
			mLayoutProgress.setVisibility(View.VISIBLE);
			mImageSetAccount.setVisibility(View.VISIBLE);
			mTextSetAccount.setText(R.string.signin_set_account_1);
			mTextSetAccount.setTextColor(getResources().getColor(R.color.txt_gray));
			mTextSetUName.setTextColor(getResources().getColor(R.color.txt_gray_l));
			mLayoutStep2.setVisibility(View.VISIBLE);
			mTextUNameCount.setText(getResources().getString(R.string.signin_input_count, 0));
			mEditUName.setText("");
			mEditUName.requestFocus();
			mInputMM.showSoftInput(mEditUName, InputMethodManager.SHOW_FORCED);
			mButton01.setVisibility(View.VISIBLE);
			mButton01.setText(R.string.signin_signin);
			mStep = STEP_02;
			mHandler.sendEmptyMessage(REQ_CHECK);
		} else if (STEP_02 == mStep) {
			mInputMM.hideSoftInputFromWindow(mEditUName.getWindowToken(), 0);
			mButtonClose.setVisibility(View.VISIBLE);
			mLayoutStep3.setVisibility(View.VISIBLE);
			mButton01.setVisibility(View.VISIBLE);
			mButton01.setText(R.string.signin_profile);
			mButton02.setVisibility(View.VISIBLE);
			mButton02.setText(R.string.signin_profile_skip);
			mStep = STEP_03;
		} else if (STEP_03 == mStep) {
			// Step four fills the form from mItemUser. The listener is attached before
			// setSelection, so the initial selection may call setRegion with the stored index.
			mButtonClose.setVisibility(View.VISIBLE);
			mLayoutStep4.setVisibility(View.VISIBLE);
			mTextUName.setText(mItemUser.mUName);
			ArrayList<String> _regionNames = mItemUser.getRegionNames();
			AdapterSpinner _adapter = new AdapterSpinner(this, android.R.layout.simple_spinner_item, _regionNames.toArray(new String[_regionNames.size()]));
			_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerRegion.setPromptId(R.string.setting_profile_region);
			mSpinnerRegion.setAdapter(_adapter);
			mSpinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mItemUser.setRegion(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			mSpinnerRegion.setSelection(mItemUser.getRegionIdx());
			mButtonYYYY.setText(mItemUser.mYYYY + "");
			mButtonMM.setText(mItemUser.mMM + "");
			mButtonDD.setText(mItemUser.mDD + "");
			if (ItemUser.SEX_MALE == mItemUser.mSex) {
				mButtonMale.setImageResource(R.drawable.ic_check_on_01);
				mButtonFemale.setImageResource(R.drawable.ic_check_off_01);
			} else {
				mButtonMale.setImageResource(R.drawable.ic_check_off_01);
				mButtonFemale.setImageResource(R.drawable.ic_check_on_01);
			}
			mStep = STEP_04;
		} else {
			mButtonClose.setVisibility(View.VISIBLE);
		}
	}
}

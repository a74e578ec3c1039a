/*
 * Shows the review comments of one item, named by two intent extras, and lets a signed-in user
 * write a comment or recommend one. Every network call takes one path: a click or scroll posts a
 * REQ_ message to mHandler, which shows the progress dialog, stores the matching CMD_ value in
 * mCMD and starts a new Thread on mRunnable. That thread reads mCMD, calls ServiceAPI off the main
 * thread and posts REQ_SUCCESS or REQ_FAIL with the request code in arg1. Those handlers run on
 * the main thread, reset mCMD and update the views. Comments load page by page, tracked by
 * mPageCurr and mPageTotal.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemComment;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.widget.AdapterListComment;
import com.sellador.godaesang.widget.XDialogCommon;
import com.sellador.godaesang.widget.XDialogSlang;

import java.util.ArrayList;

/**
 * 리뷰 전체 화면
 *
 */
public class Comment extends Activity {

    private final String TAG = Comment.class.getSimpleName();

    /**
     * Request codes serve as message what values and, through the CMD_ constants, as worker
     * commands; REQ_SUCCESS and REQ_FAIL carry the original request code in arg1 so their handlers
     * know which result arrived, and REQ_FAIL also carries the server result code in arg2.
     */
    private final int REQ_GET_COMMENT        = 101;
    private final int REQ_SET_COMMENT        = 201;
    private final int REQ_SET_RECOMMEND_GOOD = 301;
    private final int REQ_SET_RECOMMEND_BAD  = 401;
    private final int REQ_SUCCESS            = 901;
    private final int REQ_FAIL               = 999;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case REQ_GET_COMMENT :
                    _handleREQ_GET_COMMENT();
                    break;

                case REQ_SET_COMMENT :
                    _handleREQ_SET_COMMENT();
                    break;

                case REQ_SET_RECOMMEND_GOOD :
                    _handleREQ_SET_RECOMMEND_GOOD();
                    break;

                case REQ_SET_RECOMMEND_BAD :
                    _handleREQ_SET_RECOMMEND_BAD();
                    break;

                case REQ_SUCCESS :
                    _handleREQ_SUCCESS(msg.arg1);
                    break;

                case REQ_FAIL :
                    _handleREQ_FAIL(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    /**
     * The four start methods differ only in the command they store; mCMD has to be set before
     * start() because the new thread reads it as soon as run() begins.
     */
    private void _handleREQ_GET_COMMENT() {
        if (mProgress != null)
            mProgress.show();

        _setCommand(CMD_GET_COMMENT);
        Thread _thread = new Thread(mRunnable);
        _thread.start();
    }

    private void _handleREQ_SET_COMMENT() {
        if (mProgress != null)
            mProgress.show();

        _setCommand(CMD_SET_COMMENT);
        Thread _thread = new Thread(mRunnable);
        _thread.start();
    }

    private void _handleREQ_SET_RECOMMEND_GOOD() {
        if (mProgress != null)
            mProgress.show();

        _setCommand(CMD_SET_RECOMMEND_GOOD);
        Thread _thread = new Thread(mRunnable);
        _thread.start();
    }

    private void _handleREQ_SET_RECOMMEND_BAD() {
        if (mProgress != null)
            mProgress.show();

        _setCommand(CMD_SET_RECOMMEND_BAD);
        Thread _thread = new Thread(mRunnable);
        _thread.start();
    }

    private void _handleREQ_SUCCESS(int req) {
        if (mProgress != null)
            mProgress.dismiss();

        _setCommand(CMD_NULL);

        if (REQ_GET_COMMENT == req) {
            // By the time this runs, the worker has already advanced mPageCurr and stored
            // mPageTotal for the page just fetched.
            mXComments = mItemComment.get();
            int _size = mXComments.size();
            if (_size > 0) {
                // The first page with rows builds the adapter and swaps the empty text for the
                // list; later pages reuse that adapter and only call notifyDataSetChanged on it.
                if (mAdapterListComment == null) {
                    mListViewComment.setVisibility(View.VISIBLE);
                    mViewEmpty.setVisibility(View.GONE);

                    mAdapterListComment = new AdapterListComment(this, mXComments);
                    mAdapterListComment.setOnActionListener(mOnCommentActionListener);
                    mListViewComment.setAdapter(mAdapterListComment);
                    mAdapterListComment.notifyDataSetInvalidated();
                } else {
                    mAdapterListComment.notifyDataSetChanged();
                }

                // Copies the total reported with the page into the shared volume's comment count,
                // when App holds a volume.
                ItemVolume _volume = App.getItemVolume();
                if (_volume != null) {
                    _volume.mComments = mItemComment.mTotal;
                }
            } else {
                // A fetch that succeeds with no rows shows the empty text instead of the list.
                mListViewComment.setVisibility(View.GONE);
                mViewEmpty.setVisibility(View.VISIBLE);
            }

        } else if (REQ_SET_COMMENT == req) {
            // After a save the form closes, the text and keyboard are cleared, and paging is reset
            // to 0 so that the follow-up REQ_GET_COMMENT reloads from page 1 and the new comment
            // shows up in a freshly built list.
            mTextTitle.setText(R.string.comment_title);
            mButtonComment.setImageResource(R.drawable.ic_write_01);

            mListViewComment.setVisibility(View.GONE);
            mViewEmpty.setVisibility(View.VISIBLE);
            mLayoutWrite.setVisibility(View.GONE);

            mInput = "";
            mInputComment.setText(mInput);

            mInputMM.hideSoftInputFromWindow(mInputComment.getWindowToken(), 0);

            // Dropping the adapter makes the next successful fetch create a new one rather than
            // notify the old.
            mAdapterListComment = null;
            mPageTotal = 0;
            mPageCurr  = 0;

            mHandler.sendEmptyMessage(REQ_GET_COMMENT);
        } else if (REQ_SET_RECOMMEND_GOOD == req) {
            // A recommend result only adds 1 to the local counter of the comment at mIdxComment
            // and redraws the rows, with no reload from the server.
            ItemComment.XComment _comment = mXComments.get(mIdxComment);
            _comment.mRecommend += 1;

            mAdapterListComment.notifyDataSetChanged();

            Toast.makeText(this, R.string.msg_recommend_good, Toast.LENGTH_SHORT).show();

            return;
        } else if (REQ_SET_RECOMMEND_BAD == req) {
            ItemComment.XComment _comment = mXComments.get(mIdxComment);
            _comment.mNotRecommend += 1;

            mAdapterListComment.notifyDataSetChanged();

            Toast.makeText(this, R.string.msg_recommend_bad, Toast.LENGTH_SHORT).show();
        }
    }

    private void _handleREQ_FAIL(int req, int err) {
        if (mProgress != null)
            mProgress.dismiss();

        _setCommand(CMD_NULL);

        // An empty comment list also arrives here, because the fetch reports failure whenever the
        // page total is 0 or less. A later page that fails keeps the pages already shown.
        if (REQ_GET_COMMENT == req) {
            if (mPageCurr == 0) {
                mListViewComment.setVisibility(View.GONE);
                mViewEmpty.setVisibility(View.VISIBLE);
                mLayoutWrite.setVisibility(View.GONE);
            }
        } else if (REQ_SET_COMMENT == req) {
            // For saves and recommends the toast shows the result message that ServiceAPI kept
            // from the failed call.
            Toast.makeText(this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT).show();
        } else if (REQ_SET_RECOMMEND_GOOD == req) {
            Toast.makeText(this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT).show();
        } else if (REQ_SET_RECOMMEND_BAD == req) {
            Toast.makeText(this, mServiceAPI.getResultMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    ///////////////////////////////////////////////////////////////

    private final int CMD_NULL           = 0;
    private final int CMD_GET_COMMENT    = REQ_GET_COMMENT; // 101
    private final int CMD_SET_COMMENT    = REQ_SET_COMMENT; // 201
    private final int CMD_SET_RECOMMEND_GOOD = REQ_SET_RECOMMEND_GOOD; // 301
    private final int CMD_SET_RECOMMEND_BAD  = REQ_SET_RECOMMEND_BAD; // 401

    /**
     * Command slot passed from the main thread to the worker; each new request overwrites it, and
     * each result handler sets it back to CMD_NULL.
     */
    private int mCMD;

    private void _setCommand(int command) {
        mCMD = command;
    }

    private int _getCommand() {
        return mCMD;
    }

    /**
     * One Runnable serves every request; CMD_NULL or any other value matches no case, and the
     * thread then ends without a call.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int _cmd = _getCommand();
            switch (_cmd) {
                case CMD_GET_COMMENT :
                    _runCMD_GET_COMMENT();
                    break;

                case CMD_SET_COMMENT :
                    _runCMD_SET_COMMENT();
                    break;

                case CMD_SET_RECOMMEND_GOOD :
                    _runCMD_SET_RECOMMEND_GOOD();
                    break;

                case CMD_SET_RECOMMEND_BAD :
                    _runCMD_SET_RECOMMEND_BAD();
                    break;
            }
        }
    };

    private void _runCMD_GET_COMMENT() {
        // 차단어 요청
        if((mItemComment.mBlockWords == null) || (mItemComment.mBlockWords.size() <= 0)) {
            mServiceAPI.reqGET_REVIEW_BLOCKWORD(mItemComment);
        }

        // Asks for the page after the last loaded one, e.g. page 1 when mPageCurr is 0; the return
        // value is the page total, and 0 or less is treated as failure.
        int _pageTotal = mServiceAPI.reqGET_REVIEW_VOLUME(mItemComment, mPageCurr + 1, this);
        if (_pageTotal <= 0) {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_FAIL;
            _msg.arg1 = REQ_GET_COMMENT;
            _msg.arg2 = mServiceAPI.getResultCode();
            mHandler.sendMessage(_msg);
        } else {
            // Paging state is updated on the worker before the success message is posted, so the
            // handler and _doOnScroll already see the new page.
            mPageTotal = _pageTotal;
            mPageCurr += 1;

            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_SUCCESS;
            _msg.arg1 = REQ_GET_COMMENT;
            mHandler.sendMessage(_msg);
        }
    }

    private void _runCMD_SET_COMMENT() {
        // Sends the text last captured into mInput by the TextWatcher.
        boolean _success = mServiceAPI.reqSET_REVIEW_VOLUME(mItemUser, mItemComment, mInput);
        if (_success) {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_SUCCESS;
            _msg.arg1 = REQ_SET_COMMENT;
            mHandler.sendMessage(_msg);
        } else {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_FAIL;
            _msg.arg1 = REQ_SET_COMMENT;
            _msg.arg2 = mServiceAPI.getResultCode();
            mHandler.sendMessage(_msg);
        }
    }

    private void _runCMD_SET_RECOMMEND_GOOD() {
        // Reads the comment at mIdxComment, set by the adapter listener just before this request;
        // the server call identifies the comment by its mIdx.
        ItemComment.XComment _comment = mXComments.get(mIdxComment);

        boolean _success = mServiceAPI.reqSET_REVIEW_RECOMMEND(mItemUser, mItemComment, _comment.mIdx, true);
        if (_success) {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_SUCCESS;
            _msg.arg1 = REQ_SET_RECOMMEND_GOOD;
            mHandler.sendMessage(_msg);
        } else {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_FAIL;
            _msg.arg1 = REQ_SET_RECOMMEND_GOOD;
            _msg.arg2 = mServiceAPI.getResultCode();
            mHandler.sendMessage(_msg);
        }
    }

    private void _runCMD_SET_RECOMMEND_BAD() {
        ItemComment.XComment _comment = mXComments.get(mIdxComment);

        boolean _success = mServiceAPI.reqSET_REVIEW_RECOMMEND(mItemUser, mItemComment, _comment.mIdx, false);
        if (_success) {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_SUCCESS;
            _msg.arg1 = REQ_SET_RECOMMEND_BAD;
            mHandler.sendMessage(_msg);
        } else {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_FAIL;
            _msg.arg1 = REQ_SET_RECOMMEND_BAD;
            _msg.arg2 = mServiceAPI.getResultCode();
            mHandler.sendMessage(_msg);
        }
    }

    /**
     * Fetches the next page only while pages remain: with a total of 3 and mPageCurr 1, pages 2
     * and 3 load on later scrolls, and at mPageCurr 3 nothing is sent.
     */
    private void _doOnScroll() {
        if (mPageTotal > mPageCurr) {
            AppLog.i(TAG, "_doOnScroll() - " + "(" + mPageTotal + ", " + mPageCurr + ")");
            mHandler.sendEmptyMessage(REQ_GET_COMMENT);
        }
    }

    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view != null) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // True when the last row is on screen: with 20 rows, a last visible
                        // position of 19 gives 19 + 1 = 20.
                        if (view.getCount() == view.getLastVisiblePosition() + 1) {
                            _doOnScroll();
                        }
                        break;
                }
            }
        }
    };

    private final AdapterListComment.OnActionListener mOnCommentActionListener = new AdapterListComment.OnActionListener() {
        @Override
        public void onActionRecommend(int position, boolean recommend) {
            // Remembers the tapped row for the worker and the success handler, then starts the
            // matching recommend request.
            mIdxComment = position;

            if (recommend) {
                mHandler.sendEmptyMessage(REQ_SET_RECOMMEND_GOOD);
            } else {
                mHandler.sendEmptyMessage(REQ_SET_RECOMMEND_BAD);
            }
        }
    };

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the whole field into mInput on every change and shows its length in the
            // counter, or 0 when the text is empty.
            Editable _editable = mInputComment.getEditableText();
            mInput = _editable.toString();
            if ((mInput != null) && (!mInput.isEmpty())) {
                mViewWriteCount.setText(mResources.getString(R.string.comment_input_count, mInput.length()));
            } else {
                mViewWriteCount.setText(mResources.getString(R.string.comment_input_count, 0));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int _id = v.getId();
            switch (_id) {
                case R.id.btn_title_l01 :
                    _onClick_TITLE_L01();
                    break;

                case R.id.btn_title_r01 :
                    _onClick_TITLE_R01();
                    break;
            }
        }
    };

    /**
     * In write mode this closes the form, drops the text and hides the keyboard, returning to the
     * list if the adapter has rows and to the empty text otherwise; outside write mode it closes
     * the screen. The back key also routes here.
     */
    private void _onClick_TITLE_L01() {
        if (mLayoutWrite.getVisibility() == View.VISIBLE) {
            mTextTitle.setText(R.string.comment_title);
            mButtonComment.setImageResource(R.drawable.ic_write_01);

            if ((mAdapterListComment != null) && (!mAdapterListComment.isEmpty())) {
                mListViewComment.setVisibility(View.VISIBLE);
                mViewEmpty.setVisibility(View.GONE);
                mLayoutWrite.setVisibility(View.GONE);
            } else {
                mListViewComment.setVisibility(View.GONE);
                mViewEmpty.setVisibility(View.VISIBLE);
                mLayoutWrite.setVisibility(View.GONE);
            }

            mInput = "";
            mInputComment.setText(mInput);

            mInputMM.hideSoftInputFromWindow(mInputComment.getWindowToken(), 0);
        } else {
            finish();
        }
    }

    private void _onClick_TITLE_R01() {
        // The same button opens the form and later saves it, the choice made by whether the write
        // layout is visible.
        if (mLayoutWrite.getVisibility() == View.VISIBLE) {
            // 차단어 처리
            final String _slangs = _findSlangs();
            if(_slangs != null) {
                _showDialogSlang(_slangs);
            } else {
                mHandler.sendEmptyMessage(REQ_SET_COMMENT);
            }
            return;
        }

        // Opening the form requires a signed-in user; otherwise a dialog offers to go to sign-in.
        if (!mItemUser.isSignin()) {
            _showDialogSignin();
            return;
        }

        mTextTitle.setText(R.string.comment_title_edit);
        mButtonComment.setImageResource(R.drawable.ic_save_01);

        mViewWriteLevel.setImageResource(ItemUser.getUserIcon(mItemUser.mLevel));
        mViewWriteUName.setText(mItemUser.mUName);
        mViewWriteCount.setText(mResources.getString(R.string.comment_input_count, 0));

        mListViewComment.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.GONE);
        mLayoutWrite.setVisibility(View.VISIBLE);

        mInputComment.requestFocus();
        mInputMM.showSoftInput(mInputComment, InputMethodManager.SHOW_FORCED);
    }

    ///////////////////////////////////////////////////////////////

    private ImageButton mButtonBack;
    private TextView    mTextTitle;
    private ImageButton mButtonComment;

    private ListView mListViewComment;
    private TextView mViewEmpty;
    /**
     * Set on the first onResume so comments load once per activity instance, not on every return
     * to the screen.
     */
    private boolean  mLoaded;

    /**
     * Latest comment text, written on the main thread by the TextWatcher and read by the worker
     * during a save and by _findSlangs.
     */
    private String  mInput;
    private EditText mInputComment;
    private InputMethodManager mInputMM;

    private LinearLayout mLayoutWrite;
    private ImageView    mViewWriteLevel;
    private TextView     mViewWriteUName;
    private TextView     mViewWriteCount;

    private AdapterListComment mAdapterListComment;
    private ArrayList<ItemComment.XComment> mXComments;

    /**
     * Page count from the last successful fetch.
     */
    private int mPageTotal;
    /**
     * Number of pages loaded so far, 0 before the first fetch.
     */
    private int mPageCurr;

    /**
     * List position of the comment a recommend request acts on.
     */
    private int mIdxComment;

    private ProgressDialog mProgress;

    private Resources mResources;
    private ServiceAPI mServiceAPI;
    private ItemUser    mItemUser;
    private ItemComment mItemComment;

    ///////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);

        mLoaded = false;

        mResources = getResources();
        mServiceAPI = ServiceAPI.getInstance();

        mItemUser = ItemUser.getInstance();

        Intent _intent = getIntent();
        if (_intent == null) {
            finish();
            return;
        }

        // Both ids are needed to build the ItemComment; if either extra is missing the screen
        // closes at once.
        String _wid = _intent.getStringExtra("key_wid");
        String _vid = _intent.getStringExtra("key_vid");

        if ((_wid == null) || (_vid == null)) {
            finish();
            return;
        }

        mItemComment = new ItemComment(_wid, _vid);

        // 1. Back Button
        mButtonBack = (ImageButton) findViewById(R.id.btn_title_l01);
        mButtonBack.setOnClickListener(mOnClickListener);
        mButtonBack.setVisibility(View.VISIBLE);

        // 2. Title
        mTextTitle = (TextView) findViewById(R.id.txt_title);
        mTextTitle.setText(R.string.comment_title);
        mTextTitle.setVisibility(View.VISIBLE);

        findViewById(R.id.btn_title_r02).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_title_dvide_r).setVisibility(View.INVISIBLE);

        mButtonComment = (ImageButton) findViewById(R.id.btn_title_r01);
        mButtonComment.setImageResource(R.drawable.ic_write_01);
        mButtonComment.setOnClickListener(mOnClickListener);
        mButtonComment.setVisibility(View.VISIBLE);

        mPageTotal = 0;
        mPageCurr  = 0;
        mIdxComment = 1;

        mAdapterListComment = null;
        mListViewComment = (ListView) findViewById(R.id.list_comment);
        mListViewComment.setOnScrollListener(mOnScrollListener);
        mListViewComment.setVisibility(View.GONE);

        mViewEmpty = (TextView) findViewById(R.id.txt_comment_empty);
        mViewEmpty.setVisibility(View.VISIBLE);

        mLayoutWrite = (LinearLayout) findViewById(R.id.layout_comment_write);

        mViewWriteLevel = (ImageView) findViewById(R.id.img_comment_write_level);
        mViewWriteUName = (TextView) findViewById(R.id.txt_comment_write_uname);
        mViewWriteCount = (TextView) findViewById(R.id.txt_comment_write_count);

        mInput = "";
        mInputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputComment = (EditText) findViewById(R.id.input_comment_write);
        mInputComment.addTextChangedListener(mTextWatcher);

        mCMD = CMD_NULL;

        mProgress = new ProgressDialog(this, R.style.dialog_transparent);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setIndeterminate(false);
        // Not cancelable, so the back key cannot dismiss the spinner while a request is running.
        mProgress.setCancelable(false);
    }

    @Override
    protected void onResume() {
        // Only the first onResume sends the first page request.
        if (!mLoaded) {
            mLoaded = true;

            // 첫 페이지부터 다시 불러온다
            mAdapterListComment = null;
            mPageTotal = 0;
            mPageCurr  = 0;

            mHandler.sendEmptyMessage(REQ_GET_COMMENT);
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
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves write mode first, through the same path as the title-bar back button.
        _onClick_TITLE_L01();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////////////////////////////////////////////

    // 입력에 포함된 차단어를 쉼표로 이어 반환, 없으면 null
    private String _findSlangs() {
        // Example: with block words "ab" and "cd" and input "xxabyycd", the result is "ab, cd".
        // Matching is plain substring search, and a word listed twice is reported twice. The list
        // must already have been loaded by _runCMD_GET_COMMENT.
        int _size = mItemComment.mBlockWords.size();
        String _slang;

        String _slangs = null;
        for(int ii=0; ii<_size; ++ii) {
            _slang = mItemComment.mBlockWords.get(ii);
            if (mInput.contains(_slang)) {
                if (_slangs == null) {
                    _slangs = _slang;
                } else {
                    _slangs += ", " + _slang;
                }
            }
        }

        return _slangs;
    }

    private void _showDialogSignin() {
        String _title   = mResources.getString(R.string.dialog_title_notice);
        String _message = mResources.getString(R.string.dialog_message_signin);

        // Only the positive button goes on, opening the sign-in screen by its intent action;
        // neutral and negative just close the dialog.
        XDialogCommon.show(this, XDialogCommon.TYPE_CONFIRM, _title, _message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL :
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE :
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_POSITIVE :
                        dialog.dismiss();

                        Intent _intent = new Intent("com.sellador.godaesang.action.SIGNIN");
                        startActivity(_intent);
                        break;
                }
            }
        });
    }

    private void _showDialogSlang(String slangs) {
        // Every button only closes the dialog, so no save is sent and the user stays in the form
        // to edit the text.
        XDialogSlang.show(this, slangs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_NEUTRAL :
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE :
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_POSITIVE :
                        dialog.dismiss();
                        break;
                }

                dialog.dismiss();
            }
        });
    }
}

/*
 * Runs a store screen with two tabs, purchasable products on the first and partner ads on the
 * second, shown in one list above the user's gold and point totals. Every step is a message on
 * mHandler. A UI-thread step shows the progress dialog and then either calls the purchase helper
 * or starts a worker thread running mRunnable. That thread reads the command stored in mCMD, calls
 * ServiceAPI and posts a *_DONE message back. On first resume the chain runs helper init, then the
 * purchase-allowed check, then opens tab 1 and loads its products; picking a tab 1 product runs
 * order then server confirm, while picking a tab 2 item opens its URI.
 */
package com.sellador.godaesang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemProduct;
import com.sellador.godaesang.data.item.ItemProduct.XProduct;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.purchase.XChinaMobile;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.widget.ProductAdapter;

import java.util.ArrayList;

public class Station extends Activity {
    private final String TAG = Station.class.getSimpleName();

    private Resources mResources;

    private TextView mTextTitle;
    private ImageButton mButtonBack;

    private Button mButtonTab01;
    private Button mButtonTab02;

    private TextView mTextGold;
    private TextView mTextPoint;

    private ProgressDialog mProgress;

    /**
     * Command the next worker thread will run: written on the UI thread just before the thread
     * starts and reset to CMD_NULL when a result arrives. CMD_NULL matches no case in mRunnable,
     * so a thread that reads it does nothing. These values are only compared with mCMD and never
     * with msg.what, so sharing numbers with the REQ_* codes (101 is both CMD_IAP_ALLOWED and
     * REQ_IAP_INIT) does not clash.
     */
    private int mCMD;
    private final int CMD_NULL = 0;
    private final int CMD_IAP_ALLOWED = 101;
    private final int CMD_IAP_CONFIRM = 201;
    private final int CMD_XP_CHARGE = 301;
    private final int CMD_XP_PARTNER =401;

    /**
     * Body of every worker thread; it reads mCMD once when it begins, so callers must set the
     * command before Thread.start. Each _runCMD_* makes a blocking ServiceAPI call off the UI
     * thread and reports only through mHandler.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int _cmd = _getCommand();
            switch (_cmd) {
                case CMD_IAP_ALLOWED:
                    _runCMD_IAP_ALLOWED();
                    break;
                case CMD_IAP_CONFIRM:
                    _runCMD_IAP_CONFIRM();
                    break;
                case CMD_XP_CHARGE:
                    _runCMD_XP_CHARGE();
                    break;
                case CMD_XP_PARTNER:
                    _runCMD_XP_PARTNER();
                    break;
            }
        }
    };

    private ServiceAPI mServiceAPI;
    private ItemUser mItemUser;
    private ItemProduct mItemProduct;
    private XChinaMobile mXChinaMobile;

    /**
     * msg.what codes for mHandler. REQ_IAP_DONE is shared by every purchase step: arg1 holds
     * ERR_SUCCESS or ERR_FAIL and arg2 the REQ_* code of the step that finished, which
     * _handleREQ_IAP_DONE uses to choose the next step.
     */
    private final int REQ_IAP_INIT = 101;
    private final int REQ_IAP_ALLOWED = 102;
    private final int REQ_IAP_ORDER = 103;
    private final int REQ_IAP_CONFIRM = 104;
    private final int REQ_IAP_DONE = 199;

    private final int REQ_XP_CHARGE = 201;
    private final int REQ_XP_CHARGE_DONE = 299;

    private final int REQ_XP_PARTNER = 301;
    private final int REQ_XP_PARTNER_DONE = 399;

    private final int ERR_SUCCESS = 1;
    private final int ERR_FAIL = 0;

    /**
     * Selected tab: 0 before any tab is chosen, 1 for the charge list, 2 for the partner list; the
     * same 1 and 2 are the list indexes passed to mItemProduct.size and get.
     */
    private int mType;
    private int mIdxSelected;
    private XProduct mXProduct;

    private ListView mListView;
    private TextView mTextEmpty;

    /**
     * Per-tab product lists kept after a successful load, so switching back to a tab reuses them
     * without another server call.
     */
    private ArrayList<XProduct> mArrayXPCharge;
    private ArrayList<XProduct> mArrayXPPartner;

    private ProductAdapter mProductAdapter;

    private void _setCommand(int cmd) {
        mCMD = cmd;
    }

    private int _getCommand() {
        return mCMD;
    }

    private void _runCMD_IAP_ALLOWED() {
        boolean _success = mServiceAPI.reqGET_PURCHASE_ALLOWED(mItemUser);

        // arg2 REQ_IAP_ALLOWED tells the UI thread which purchase step ended, since all steps
        // share REQ_IAP_DONE.
        Message _msg = mHandler.obtainMessage();
        _msg.what = REQ_IAP_DONE;
        if (_success) {
            _msg.arg1 = ERR_SUCCESS;
        } else {
            _msg.arg1 = ERR_FAIL;
        }
        _msg.arg2 = REQ_IAP_ALLOWED;
        mHandler.sendMessage(_msg);
    }

    private void _runCMD_IAP_CONFIRM() {
        // Sends the selected mXProduct to the server; this runs only after the purchase helper
        // reports billing success.
        boolean _success = mServiceAPI.reqCONFIRM_PURCHASE(mItemUser, mXProduct);

        Message _msg = mHandler.obtainMessage();
        _msg.what = REQ_IAP_DONE;
        if (_success) {
            _msg.arg1 = ERR_SUCCESS;
        } else {
            _msg.arg1 = ERR_FAIL;
        }
        _msg.arg2 = REQ_IAP_CONFIRM;
        mHandler.sendMessage(_msg);
    }

    private void _runCMD_XP_CHARGE() {
        boolean _success = false;
        int _size = 0;

        _success = mServiceAPI.reqGET_PURCHASE_ITEMS(mItemProduct);
        _size = mItemProduct.size(1);
        // Success needs both a true return and at least one item in list 1. For example, a true
        // return with zero items posts ERR_FAIL, so the empty text is shown instead of an empty
        // list.
        if (_success && _size > 0) {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_XP_CHARGE_DONE;
            _msg.arg1 = ERR_SUCCESS;
            mHandler.sendMessage(_msg);
        } else {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_XP_CHARGE_DONE;
            _msg.arg1 = ERR_FAIL;
            mHandler.sendMessage(_msg);
        }
    }

    private void _runCMD_XP_PARTNER() {
        boolean _success = false;
        int _size = 0;

        // Partner ads are read from list 2 and checked the same way as the charge list.
        _success = mServiceAPI.reqGET_PARTNER_AD(mItemProduct);
        _size = mItemProduct.size(2);
        if (_success && _size > 0) {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_XP_PARTNER_DONE;
            _msg.arg1 = ERR_SUCCESS;
            mHandler.sendMessage(_msg);
        } else {
            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_XP_PARTNER_DONE;
            _msg.arg1 = ERR_FAIL;
            mHandler.sendMessage(_msg);
        }
    }

    private void _handleREQ_IAP_INIT() {
        if (mProgress != null) {
            mProgress.show();
        }

        // Init completes asynchronously: the result arrives in
        // mOnIAPActionListener.onActionInitFinish, which posts REQ_IAP_DONE with arg2
        // REQ_IAP_INIT.
        mXChinaMobile.initialize(this, mOnIAPActionListener);
    }

    private void _handleREQ_IAP_ALLOWED() {
        if (mProgress != null) {
            mProgress.show();
        }

        // The command must be set before start because mRunnable reads it when the thread begins.
        _setCommand(CMD_IAP_ALLOWED);

        Thread _thread = new Thread(mRunnable);
        _thread.start();
    }

    private void _handleREQ_IAP_ORDER() {
        if (mProgress != null) {
            mProgress.show();
        }

        // No worker thread is started for an order; its result comes through
        // onActionBillingFinish, and the command is cleared so any thread started now would do
        // nothing.
        _setCommand(CMD_NULL);

        // Uses the product chosen in onActionSelected.
        mXChinaMobile.order(this, mXProduct);
    }

    private void _handleREQ_IAP_CONFIRM() {
        if (mProgress != null) {
            mProgress.show();
        }

        _setCommand(CMD_IAP_CONFIRM);

        Thread _thread = new Thread(mRunnable);
        _thread.start();
    }

    private void _handleREQ_IAP_DONE(int error, int req) {
        if (mProgress != null) {
            mProgress.dismiss();
        }

        // Dismissing the dialog and clearing the command before branching lets the next step show
        // the dialog again from a clean state.
        _setCommand(CMD_NULL);

        // Chains are INIT success to ALLOWED to tab 1, and ORDER success to CONFIRM to a totals
        // refresh. Any failure stops its chain with a toast; after an init or allowed failure
        // mType is still 0, so the next onResume starts again from init.
        switch (req) {
            case REQ_IAP_INIT:
                if (ERR_SUCCESS == error) {
                    mHandler.sendEmptyMessage(REQ_IAP_ALLOWED);
                } else {
                    Toast.makeText(this, "REQ_IAP_INIT Fail", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQ_IAP_ALLOWED:
                if (ERR_SUCCESS == error) {
                    _onClick_STATION_TAB_01();
                } else {
                    Toast.makeText(this, "REQ_IAP_ALLOWED Fail", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQ_IAP_ORDER:
                if (ERR_SUCCESS == error) {
                    mHandler.sendEmptyMessage(REQ_IAP_CONFIRM);
                } else {
                    Toast.makeText(this, "REQ_IAP_ORDER Fail", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQ_IAP_CONFIRM:
                if (ERR_SUCCESS == error) {
                    Toast.makeText(this, "REQ_IAP_CONFIRM Success", Toast.LENGTH_SHORT).show();
                    // Totals are redrawn from mItemUser after the confirm call has returned.
                    mTextGold.setText(new StringBuilder().append(mItemUser.mGold).toString());
                    mTextPoint.setText(new StringBuilder().append(mItemUser.mPoint).toString());
                } else {
                    Toast.makeText(this, "REQ_IAP_CONFIRM Fail", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void _handleREQ_XP_CHARGE() {
        if (mProgress != null) {
            mProgress.show();
        }

        _setCommand(CMD_XP_CHARGE);

        Thread _thread = new Thread(mRunnable);
        _thread.start();
    }

    private void _handleREQ_XP_CHARGE_DONE(int arg1) {
        if (mProgress != null) {
            mProgress.dismiss();
        }

        _setCommand(CMD_NULL);

        // Any arg1 other than ERR_SUCCESS hides the list and shows the empty text.
        switch (arg1) {
            case ERR_SUCCESS:
                mListView.setVisibility(View.VISIBLE);
                mTextEmpty.setVisibility(View.GONE);
                // The old adapter's loader is stopped before the adapter is replaced, because only
                // the newest adapter is kept in mProductAdapter and stopped in onDestroy. The new
                // adapter starts loading only after it is attached to the list.
                if (mProductAdapter != null) {
                    mProductAdapter.stopProductLoader();
                }
                mArrayXPCharge = mItemProduct.get(1);
                mProductAdapter = new ProductAdapter(this, mArrayXPCharge);
                mProductAdapter.setOnActionListener(mOnProductActionListener);
                mListView.setAdapter(mProductAdapter);
                mProductAdapter.startProductLoader();
                break;
            default:
                mListView.setVisibility(View.GONE);
                mTextEmpty.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void _handleREQ_XP_PARTNER() {
        if (mProgress != null) {
            mProgress.show();
        }

        _setCommand(CMD_XP_PARTNER);

        Thread _thread = new Thread(mRunnable);
        _thread.start();
    }

    private void _handleREQ_XP_PARTNER_DONE(int arg1) {
        if (mProgress != null) {
            mProgress.dismiss();
        }

        _setCommand(CMD_NULL);

        // Same as the charge case, but list 2 fills mArrayXPPartner.
        switch (arg1) {
            case ERR_SUCCESS:
                mListView.setVisibility(View.VISIBLE);
                mTextEmpty.setVisibility(View.GONE);
                if (mProductAdapter != null) {
                    mProductAdapter.stopProductLoader();
                }
                mArrayXPPartner = mItemProduct.get(2);
                mProductAdapter = new ProductAdapter(this, mArrayXPPartner);
                mProductAdapter.setOnActionListener(mOnProductActionListener);
                mListView.setAdapter(mProductAdapter);
                mProductAdapter.startProductLoader();
                break;
            default:
                mListView.setVisibility(View.GONE);
                mTextEmpty.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void _onClick_TITLE_L01() {
        finish();
    }

    private void _onClick_STATION_TAB_01() {
        // Choosing the tab already shown does nothing. On first entry mType is 0, so the call made
        // after the allowed check goes through.
        if (1 != mType) {
            mType = 1;

            // 탭버튼 배경이미지 설정
            mButtonTab01.setBackgroundResource(R.drawable.bg_tab_item_on);
            mButtonTab01.setTextColor(mResources.getColor(R.color.txt_orange));
            mButtonTab02.setBackgroundResource(R.drawable.bg_tab_item_off);
            mButtonTab02.setTextColor(mResources.getColor(R.color.txt_white));

            // A non-empty cached list is shown by posting a success result directly, skipping the
            // server; a null or empty list is fetched again.
            if (mArrayXPCharge != null && mArrayXPCharge.size() > 0) {
                Message _msg = mHandler.obtainMessage();
                _msg.what = REQ_XP_CHARGE_DONE;
                _msg.arg1 = ERR_SUCCESS;
                mHandler.sendMessage(_msg);
            } else {
                mHandler.sendEmptyMessage(REQ_XP_CHARGE);
            }
        }
    }

    private void _onClick_STATION_TAB_02() {
        if (2 != mType) {
            mType = 2;

            // 탭버튼 배경이미지 설정
            mButtonTab01.setBackgroundResource(R.drawable.bg_tab_item_off);
            mButtonTab01.setTextColor(mResources.getColor(R.color.txt_white));
            mButtonTab02.setBackgroundResource(R.drawable.bg_tab_item_on);
            mButtonTab02.setTextColor(mResources.getColor(R.color.txt_orange));

            // Same cache rule as tab 1, applied to the partner list.
            if (mArrayXPPartner != null && mArrayXPPartner.size() > 0) {
                Message _msg = mHandler.obtainMessage();
                _msg.what = REQ_XP_PARTNER_DONE;
                _msg.arg1 = ERR_SUCCESS;
                mHandler.sendMessage(_msg);
            } else {
                mHandler.sendEmptyMessage(REQ_XP_PARTNER);
            }
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_title_l01:
                    _onClick_TITLE_L01();
                    break;
                case R.id.btn_station_tab_01:
                    _onClick_STATION_TAB_01();
                    break;
                case R.id.btn_station_tab_02:
                    _onClick_STATION_TAB_02();
                    break;
            }
        }
    };

    /**
     * Created with no Looper argument while the activity is being built, so it runs on the UI
     * thread. Worker threads and purchase callbacks post here, which keeps all view and progress
     * dialog calls on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQ_IAP_INIT:
                    _handleREQ_IAP_INIT();
                    break;
                case REQ_IAP_ALLOWED:
                    _handleREQ_IAP_ALLOWED();
                    break;
                case REQ_IAP_ORDER:
                    _handleREQ_IAP_ORDER();
                    break;
                case REQ_IAP_CONFIRM:
                    _handleREQ_IAP_CONFIRM();
                    break;
                case REQ_IAP_DONE:
                    _handleREQ_IAP_DONE(msg.arg1, msg.arg2);
                    break;
                case REQ_XP_CHARGE:
                    _handleREQ_XP_CHARGE();
                    break;
                case REQ_XP_CHARGE_DONE:
                    _handleREQ_XP_CHARGE_DONE(msg.arg1);
                    break;
                case REQ_XP_PARTNER:
                    _handleREQ_XP_PARTNER();
                    break;
                case REQ_XP_PARTNER_DONE:
                    _handleREQ_XP_PARTNER_DONE(msg.arg1);
                    break;
            }
        }
    };

    /**
     * The list read depends on mType at click time: tab 1 items start an order, and items on any
     * other tab open their URI. A null entry is logged and ignored.
     */
    private final ProductAdapter.OnActionListener mOnProductActionListener = new ProductAdapter.OnActionListener() {
        @Override
        public void onActionSelected(int position) {
            if (1 == mType) {
                mXProduct = mArrayXPCharge.get(position);
                if (mXProduct == null) {
                    AppLog.e(TAG, "onActionSelected(" + position + ") invalid position.");
                } else {
                    mHandler.sendEmptyMessage(REQ_IAP_ORDER);
                }
            } else {
                mXProduct = mArrayXPPartner.get(position);
                if (mXProduct == null) {
                    AppLog.e(TAG, "onActionSelected(" + position + ") invalid position.");
                } else {
                    mIdxSelected = position;
                    _showPartnerAD(mXProduct.mUri);
                }
            }
        }
    };

    /**
     * Purchase helper callbacks only pack their result into REQ_IAP_DONE and leave the next step
     * to mHandler; query and unsubscribe results are ignored.
     */
    private final XChinaMobile.OnActionListener mOnIAPActionListener = new XChinaMobile.OnActionListener() {
        @Override
        public void onActionInitFinish(boolean success) {
            AppLog.i(TAG, "onActionInitFinish(" + success + ")");

            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_IAP_DONE;
            if (success) {
                _msg.arg1 = ERR_SUCCESS;
            } else {
                _msg.arg1 = ERR_FAIL;
            }
            _msg.arg2 = REQ_IAP_INIT;
            mHandler.sendMessage(_msg);
        }

        @Override
        public void onActionQueryFinish(boolean success) {
            // don't use
        }

        @Override
        public void onActionBillingFinish(boolean success) {
            AppLog.i(TAG, "onActionInitFinish(" + success + ")");

            Message _msg = mHandler.obtainMessage();
            _msg.what = REQ_IAP_DONE;
            if (success) {
                _msg.arg1 = ERR_SUCCESS;
            } else {
                _msg.arg1 = ERR_FAIL;
            }
            // arg2 REQ_IAP_ORDER makes a billing success move on to the server confirm step.
            _msg.arg2 = REQ_IAP_ORDER;
            mHandler.sendMessage(_msg);
        }

        @Override
        public void onActionUnsubscribeFinish(boolean success) {
            // don't use
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station);

        mResources = getResources();

        // The purchase helper stays null until the first onResume, which is why onDestroy checks
        // it before releasing it.
        mXChinaMobile = null;
        mServiceAPI = ServiceAPI.getInstance();
        mItemProduct = ItemProduct.getInstance();
        mItemUser = ItemUser.getInstance();

        mButtonBack = (ImageButton) findViewById(R.id.btn_title_l01);
        mButtonBack.setOnClickListener(mOnClickListener);

        mTextTitle = (TextView) findViewById(R.id.txt_title);
        mTextTitle.setText(R.string.station_title);

        findViewById(R.id.btn_title_r02).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_title_dvide_r).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_title_r01).setVisibility(View.INVISIBLE);

        // 0 marks that no tab is chosen yet; onResume uses this to start the purchase init chain.
        mType = 0;

        mButtonTab01 = (Button) findViewById(R.id.btn_station_tab_01);
        mButtonTab01.setOnClickListener(mOnClickListener);
        mButtonTab02 = (Button) findViewById(R.id.btn_station_tab_02);
        mButtonTab02.setOnClickListener(mOnClickListener);

        mTextGold = (TextView) findViewById(R.id.txt_station_gold);
        mTextPoint = (TextView) findViewById(R.id.txt_station_point);

        mIdxSelected = -1;
        mArrayXPCharge = null;
        mArrayXPPartner = null;
        mProductAdapter = null;

        mTextEmpty = (TextView) findViewById(R.id.txt_station_empty);
        mTextEmpty.setVisibility(View.VISIBLE);

        mListView = (ListView) findViewById(R.id.list_station);
        mListView.setVisibility(View.GONE);

        mCMD = 0;

        // Non-cancelable, so the user cannot dismiss it while a step is pending; each step's
        // handler shows it and the *_DONE handlers dismiss it.
        mProgress = new ProgressDialog(this, R.style.dialog_transparent);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setIndeterminate(false);
        mProgress.setCancelable(false);
    }

    @Override
    protected void onResume() {
        // Totals are redrawn from the shared ItemUser on every resume, not only after a purchase.
        mTextGold.setText(new StringBuilder().append(mItemUser.mGold).toString());
        mTextPoint.setText(new StringBuilder().append(mItemUser.mPoint).toString());

        // Init runs only while no tab has been chosen. Once tab 1 opens, later resumes skip it;
        // after a failed init or allowed check they retry it.
        if (mType == 0) {
            mXChinaMobile = XChinaMobile.getInstance();
            mHandler.sendEmptyMessage(REQ_IAP_INIT);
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
        // Stops the current adapter's loader and releases the purchase helper before the activity
        // goes away.
        if (mProductAdapter != null) {
            mProductAdapter.stopProductLoader();
        }

        if (mXChinaMobile != null) {
            mXChinaMobile.finalize();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Show the partner advertisement.
     */
    private void _showPartnerAD(String url) {
        // Opens the URI with whatever app handles ACTION_VIEW. Any exception, such as no app being
        // able to handle it, is printed and the screen is left as it was.
        try {
            Intent _intent = new Intent(Intent.ACTION_VIEW);
            Uri _uri = Uri.parse(url);
            _intent.setData(_uri);
            startActivity(_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

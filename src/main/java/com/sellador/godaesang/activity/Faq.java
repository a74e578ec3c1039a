/*
 * Shows a server web page in a WebView under the title bar: the FAQ page, or the notice page when
 * the activity was started with App.ACTION_NOTICE. _isNotice makes that choice from the launching
 * intent's action, both for the title in onCreate and for the URL loaded on the first onResume.
 * The back key steps back through the page history before closing the screen.
 */
package com.sellador.godaesang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.rest.ServiceAPI;

/**
 * FAQ 웹뷰
 *
 */
public class Faq extends Activity {

    ///////////////////////////////////////////////////////////////

    private void _onClick_TITLE_L01() {
        finish();
    }

    ///////////////////////////////////////////////////////////////

    private ImageButton mButtonBack;
    private TextView    mTextTitle;

    private WebView mWebFaq;

    private boolean mLoaded;

    /**
     * Both pages are addressed on ServiceAPI.HOST; the FAQ address also carries a query parameter.
     */
    private final String mUrlFaq = "http://" + ServiceAPI.HOST + "/srv/app/faqs2.html?dtype=a";
    // App.ACTION_NOTICE opens this screen on the server's notice page.
    private final String mUrlNotice = "http://" + ServiceAPI.HOST + "/srv/app/notice.html";

    ///////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);

        mButtonBack = (ImageButton) findViewById(R.id.btn_title_l01);
        mButtonBack.setOnClickListener(mOnClickListener);

        mTextTitle = (TextView) findViewById(R.id.txt_title);
        mTextTitle.setText(_isNotice() ? R.string.dialog_title_notice : R.string.faq_title);

        findViewById(R.id.btn_title_r02).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_title_dvide_r).setVisibility(View.INVISIBLE);
        // Only the back button is used here, so both right-side title controls are hidden.
        findViewById(R.id.btn_title_r01).setVisibility(View.INVISIBLE);

        mWebFaq = (WebView) findViewById(R.id.web_faq);
    }

    @Override
    protected void onResume() {
        // Loads once per instance; later resumes keep whatever page is showing.
        if (!mLoaded) {
            WebSettings _settings = mWebFaq.getSettings();
            // JavaScript is turned on before the load so the pages can run their scripts.
            _settings.setJavaScriptEnabled(true);

            mWebFaq.loadUrl(_isNotice() ? mUrlNotice : mUrlFaq);

            mLoaded = true;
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
        // Back walks the WebView history first, so links followed inside the page are undone
        // before the activity closes.
        if (mWebFaq.canGoBack()) {
            mWebFaq.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean _isNotice() {
        // Calling equals on the constant means an intent with no action counts as the FAQ case.
        return App.ACTION_NOTICE.equals(getIntent().getAction());
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int _id = v.getId();
            switch (_id) {
                case R.id.btn_title_l01 :
                    _onClick_TITLE_L01();
                    break;
            }
        }
    };
}

package com.renlera.track.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;

/**
 * A web page: extras "url" and "title".
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_web);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        // Binds the @BindView fields before they are used below.
        super.initView();
        // "title" comes as a string resource id from some callers and as text from the others
        Object title = getIntent().getExtras().get("title");
        toolbarTitle.setText(title instanceof Integer ? getString((Integer) title) : (String) title);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getExtras().getString("url"));
    }

    @OnClick(R.id.toolbar_back)
    public void onViewClicked() {
        finish();
    }
}

/*
 * Shows one system notification opened from a push notification. The toolbar shows a fixed title,
 * and the two text views show the "time" and "text" extras. The back button closes the screen.
 */
package com.renlera.track.activity;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;

/**
 * One system notification: extras "time" and "text".
 */
public class MessageActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.message_time)
    TextView messageTime;
    @BindView(R.id.message_text)
    TextView messageText;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        // The view fields are bound by initView, so the content view must be set before it runs.
        setContentView(R.layout.activity_message);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        // The parent's initView binds the fields, so it has to run before the setText calls below
        // or they would hit null views.
        super.initView();
        toolbarTitle.setText("系统消息");
        // A missing extra gives null, and TextView shows null as empty text.
        messageTime.setText(getIntent().getStringExtra("time"));
        messageText.setText(getIntent().getStringExtra("text"));
    }

    @OnClick(R.id.toolbar_back)
    public void onViewClicked() {
        finish();
    }
}

package cn.syvilix.sport.dv.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.sth.CommonUtils;

/**
 * Shows the request log: every camera request and its reply, as Communication appended them.
 */
public class ActionLogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_log);
        ((TextView) findViewById(R.id.log_tv)).setText(CommonUtils.readFileByLines());
    }
}

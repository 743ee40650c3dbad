/*
 * Stand-in for the offline face-liveness screen. There is no camera to watch a face here: it lists
 * the actions asked for in the "data" extra (a FaceLivenessTypeHelper) and ends cancelled when left.
 */
package com.priderex.face;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.priderex.authsdk.util.FaceLivenessTypeHelper;

public class OfflineFaceLivenessActivity extends Activity {
    private static final String[] ACTIONS = {"眨眨眼", "张张嘴", "向左转头", "向右转头", "抬头", "低头"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceLivenessTypeHelper helper = (FaceLivenessTypeHelper) getIntent().getSerializableExtra("data");
        StringBuilder text = new StringBuilder("请依次完成：");
        for (int action : helper.getFaceLiveness()) {
            text.append('\n').append(ACTIONS[action]);
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}

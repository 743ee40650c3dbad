package com.galrero.pbmobile.trade;

import java.util.TimerTask;

/**
 * Timeout task. run executes on the Timer's thread, so it posts to the activity's handler before
 * touching the UI.
 */
class PbTradePwdChangeActivity$4 extends TimerTask {
    final PbTradePwdChangeActivity activity;
    final int msgType;
    final int requestId;
    final int status;

    PbTradePwdChangeActivity$4(PbTradePwdChangeActivity pbTradePwdChangeActivity, int i, int i2, int i3) {
        this.activity = pbTradePwdChangeActivity;
        this.msgType = i;
        this.requestId = i2;
        this.status = i3;
    }

    @Override
    public void run() {
        this.activity.handler.post(new PbTradePwdChangeActivity$4$1(this));
    }
}

package com.galrero.pbmobile.trade;

class PbTradePwdChangeActivity$4$1 implements Runnable {
    final PbTradePwdChangeActivity$4 timerTask;

    PbTradePwdChangeActivity$4$1(PbTradePwdChangeActivity$4 pbTradePwdChangeActivity_4) {
        this.timerTask = pbTradePwdChangeActivity_4;
    }

    @Override
    public void run() {
        // Either way the progress circle closes and the timer is cancelled. Without a response,
        // dispatchNetMsg gets -1 with the stored message type, request id and status.
        if (this.timerTask.activity.receivedResponse) {
            this.timerTask.activity.closeCircleProgress();
        } else {
            this.timerTask.activity.closeCircleProgress();
            this.timerTask.activity.dispatchNetMsg(-1, this.timerTask.msgType, this.timerTask.requestId, this.timerTask.status);
        }
        this.timerTask.activity.timeoutTimer.cancel();
    }
}

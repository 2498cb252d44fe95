/*
 * When run, does nothing unless the payment process is still pending; otherwise it finishes the
 * subscription step, shows the waiting-for-payment dialog and only then unregisters the process's
 * receiver.
 */
package com.synera.cards.client.utils;

class PaymentWaitRunnable implements Runnable {
    final PaymentProcess process;

    PaymentWaitRunnable(PaymentProcess paymentProcess) {
        this.process = paymentProcess;
    }

    @Override
    public void run() {
        if(this.process.pending){
            this.process.onSubscribeFinished();
            CardUtils.showMessageDialog(this.process.context.getString(com.synera.cards.megold.R.string.alert_waiting_payment), this.process.context);
            this.process.unregisterReceiver();
        }
    }
}

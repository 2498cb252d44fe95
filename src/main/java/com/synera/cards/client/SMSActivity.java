/*
 * Drives a payment flow for one fixed card model from a layout with two buttons. onCreate builds
 * the model in code and hands it to a PaymentProcess that takes this activity both as context and
 * as its PaymentListener. Each button gets a listener holding this activity. Every callback here
 * is empty, so payment and delete results produce no visible change on this screen.
 */
package com.synera.cards.client;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.tasks.DeleteCardListener;
import com.synera.cards.client.utils.PaymentListener;
import com.synera.cards.client.utils.PaymentProcess;
import com.synera.cards.megold.R;

public class SMSActivity extends AppCompatActivity implements DeleteCardListener, PaymentListener {

    PaymentProcess paymentProcess;
    private Button addCardButton;
    private Button removeCardButton;
    private SearchSettings cardModel;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_sms);

        addCardButton = findViewById(R.id.add_card);
        removeCardButton = findViewById(R.id.remove_card);

        context = this;

        // Every field is set in code, so each run uses the same card id, price 10 and expiry.
        cardModel = new SearchSettings();
        cardModel.cardId = "OL45";
        cardModel.subscribed = false;
        cardModel.price = 10;
        cardModel.name = "asfsafsaf";
        cardModel.expireTime = 1433548799L;

        removeCardButton.setOnClickListener(new SmsSendClickListener(this));

        paymentProcess = new PaymentProcess(this,this.cardModel, this);

        addCardButton.setOnClickListener(new AddCardListener(this));

    }

    @Override
    public void onSubscribeFinished(){

    }

    @Override
    public void onCardDeleted(String message) {}

    @Override
    public void onMessage(String message) {}

    @Override
    public void onWarning(String message) {}

    @Override
    public void onFailure(String reason) {}

    @Override
    public void onSubscribeStarted() {
    }

    @Override
    public void onDone(){

    }
}

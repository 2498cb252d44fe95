/*
 * Shows the account's referrer number and a QR code of the form un:<first account uid>:<stored
 * uuid>.
 */
package com.synera.cards.client;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.QrCodeUtils;
import com.synera.cards.megold.R;

public class MyqrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myqr);
        // The first uid must parse as a long, or NumberFormatException is thrown. It is
        // zero-padded to eight digits, so 1234 shows as Referrer: 00001234.
        String referrer = String.format("Referrer: %08d", Long.parseLong(QrCodeUtils.getAccountUids(this)[0]));
        TextView referTextView = (TextView)findViewById(R.id.refererer);
        referTextView.setText(referrer);
        ImageView qrView = (ImageView) findViewById(R.id.qr_image);


        String qrBody = "un:"+  QrCodeUtils.getAccountUids(this)[0] +":"+ CardRepository.loadOrCreateUuid(this);
        // 200 is the size argument passed to the QR generator.
        Bitmap qrBitmap = QrCodeUtils.generateQrBitmap(qrBody, 200);
        qrView.setImageBitmap(qrBitmap);
    }


}

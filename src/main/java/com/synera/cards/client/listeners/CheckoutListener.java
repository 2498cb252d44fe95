/*
 * Checkout contract with setters for address, phone, email and note, getters for the chosen
 * payment method, shipment method and note, and confirm and cancel actions.
 */
package com.synera.cards.client.listeners;

import com.synera.cards.client.models.PaymentMethod;
import com.synera.cards.client.models.ShipmentMethod;

public interface CheckoutListener {
    void onAddressSet(String address);

    void onPhoneSet(String phone);

    void onEmailSet(String email);

    void onNoteSet(String address);

    PaymentMethod getPaymentMethod();

    ShipmentMethod getShipmentMethod();

    String getNote();

    void onConfirm();

    void onCancel();
}

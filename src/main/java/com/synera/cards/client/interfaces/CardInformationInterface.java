package com.synera.cards.client.interfaces;

import com.synera.cards.client.listeners.PaymentActionListener;

/**
 * What the point screen needs from its host activity (getToken, getExtras2): the host's
 * PaymentActionListener under the name CardPointFragment uses.
 */
public interface CardInformationInterface extends PaymentActionListener {
}

/*
 * Orders PaymentMethod objects by ascending weight, and the repository argument is ignored. For
 * example, weights 2 and 5 compare as 2 - 5 = -3, so the first sorts earlier.
 */
package com.synera.cards.client.utils;

import com.synera.cards.client.models.PaymentMethod;

import java.util.Comparator;

class PaymentMethodComparator implements Comparator {

    PaymentMethodComparator(CardRepository repository) {

    }

    @Override
    public int compare(Object object1, Object object2) {
        PaymentMethod sm1 = (PaymentMethod) object1;
        PaymentMethod sm2 = (PaymentMethod) object2;

        return sm1.weight - sm2.weight;
    }
}

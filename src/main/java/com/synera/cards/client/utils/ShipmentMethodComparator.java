/*
 * Orders ShipmentMethod objects by ascending weight, and the repository argument is ignored. For
 * example, weights 7 and 3 compare as 7 - 3 = 4, so the second sorts first.
 */
package com.synera.cards.client.utils;

import com.synera.cards.client.models.ShipmentMethod;

import java.util.Comparator;

class ShipmentMethodComparator implements Comparator {

    ShipmentMethodComparator(CardRepository repository) {

    }

    @Override
    public int compare(Object object1, Object object2) {
        ShipmentMethod sm1 = (ShipmentMethod) object1;
        ShipmentMethod sm2 = (ShipmentMethod) object2;

        return sm1.weight - sm2.weight;
    }
}

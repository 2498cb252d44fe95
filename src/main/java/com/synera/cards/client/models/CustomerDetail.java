/*
 * Empty Serializable type with no fields or methods.
 */
package com.synera.cards.client.models;

import java.io.Serializable;

public class CustomerDetail implements Serializable {
}

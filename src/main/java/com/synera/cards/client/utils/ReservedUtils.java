/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package com.synera.cards.client.utils;

class ReservedUtils {}

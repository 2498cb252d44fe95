/*
 * Declares an empty package-private class with no members.
 */
package com.synera.cards.client.view;

class EmptyPlaceholder {
}

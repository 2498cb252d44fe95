/*
 * Empty class with no members; the SurfaceCallback constructor takes one as its second argument.
 */
package com.synera.cards.client.utils;

class PreviewHolderToken {
}

/*
 * Declares a Glide app module with no options or components of its own.
 */
package com.synera.cards.client.utils;

public class HttpCacheModule extends com.bumptech.glide.module.AppGlideModule {
}

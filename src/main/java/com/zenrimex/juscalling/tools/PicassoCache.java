package com.zenrimex.juscalling.tools;

/**
 * Image cache type that ImageLoader declares; nothing reads or fills it.
 */
public class PicassoCache {
}

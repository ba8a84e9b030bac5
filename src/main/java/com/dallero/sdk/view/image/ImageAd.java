package com.dallero.sdk.view.image;

/**
 * An image panel. Web ads show images through WebAd, so nothing builds this one.
 */
public class ImageAd {
}

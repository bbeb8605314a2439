/*
 * Immutable pair of an image address and its caption, both set once in the constructor.
 */
package com.renmedor.model;

/**
 * 礼品图片地址和文字
 */
public class ImageAndText {
	private String imageUrl;
	private String text;

	public ImageAndText(String imageUrl, String text) {
		this.imageUrl = imageUrl;
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText() {
		return text;
	}
}

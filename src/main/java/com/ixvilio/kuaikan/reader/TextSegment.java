/*
 * One line of text to draw, with its horizontal start.
 */
package com.ixvilio.kuaikan.reader;

public final class TextSegment {

	public String text = null;
	public float x = 0.0f;

	public TextSegment() {

	}
}

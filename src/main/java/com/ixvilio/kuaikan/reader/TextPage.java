/*
 * Holds one laid-out page: its lines, the character range it covers, and the first baseline and
 * spacing used for drawing.
 */
package com.ixvilio.kuaikan.reader;

import java.util.ArrayList;

public final class TextPage {

	public ArrayList<TextSegment> lines = null;
	public int startOffset = 0;
	public int length = 0;
	public float startY;
	public float extraSpacing = 0.0f;

	public TextPage() {
		lines = new ArrayList<TextSegment>();
	}
}

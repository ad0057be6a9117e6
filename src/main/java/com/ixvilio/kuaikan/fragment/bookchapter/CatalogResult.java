/*
 * Holds one parsed page of catalogue chapters, with its start and total counts.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

import com.ixvilio.kuaikan.entity.ChapterEntity;

import java.util.ArrayList;

public final class CatalogResult {
	public int start = 0;
	public int total = 0;
	public ArrayList<ChapterEntity> chapters = null;
}

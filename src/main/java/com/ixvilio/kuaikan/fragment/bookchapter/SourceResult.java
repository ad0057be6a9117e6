/*
 * Holds a parsed source list for a book, with a name and count.
 */
package com.ixvilio.kuaikan.fragment.bookchapter;

import com.ixvilio.kuaikan.entity.SourceEntity;

import java.util.ArrayList;

public final class SourceResult {
	public String name;
	public int count;
	public ArrayList<SourceEntity> sources;
}

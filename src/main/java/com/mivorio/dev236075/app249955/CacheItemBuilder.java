/*
 * Collects a cache item's fields, optionally copied from an existing item, and builds a new item
 * from them.
 */
package com.mivorio.dev236075.app249955;

public final class CacheItemBuilder {
	int position;
	boolean flagged;
	CacheState category;
	String url = "";

	public CacheItemBuilder() {
	}

	public CacheItemBuilder(CacheItem inst) {
		position = inst.position;
		category = inst.category;
		flagged = inst.flagged;
		url = inst.url;
	}

	public final CacheItem build () {
		return new CacheItem(this, (byte) 0);
	}
	
} // class CacheItemBuilder

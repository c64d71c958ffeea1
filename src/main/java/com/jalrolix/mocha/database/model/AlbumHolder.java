/*
 * Holds a CopyOnWriteArrayList of ContactItem entries; getItems returns that same list, which the
 * class itself never assigns.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

import social.ContactItem;

public class AlbumHolder implements Serializable {
	private CopyOnWriteArrayList<ContactItem> items;

	public CopyOnWriteArrayList<ContactItem> getItems() {
		return items;
	}
}

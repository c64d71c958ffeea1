/*
 * Entry made of an icon, a title, a deep link and a new-item flag, filled by the four-argument
 * constructor. The no-arg constructor leaves the strings null and the flag false.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class MoreItem implements Serializable {
	private String icon;
	private String title;
	private String deepLink;
	private boolean isNew;

	public MoreItem(String icon, String title, String deepLink, boolean isNew) {
		this.icon = icon;
		this.title = title;
		this.deepLink = deepLink;
		this.isNew = isNew;
	}

	public MoreItem() {
	}

	public String getDeepLink() {
		return deepLink;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		// The text starts with the prefix MoreItemDeepLink rather than the class name.
		StringBuilder sb = new StringBuilder("MoreItemDeepLink icon: ")
				.append(icon).append(" title: ").append(title)
				.append(" deepLink: ").append(deepLink)
				.append(" isNew: ").append(isNew);
		return sb.toString();
	}
}

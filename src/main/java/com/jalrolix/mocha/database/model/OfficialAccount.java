/*
 * Serializable official account profile, filled field by field through setters or from a server
 * JSON object through updateFromJson. updateFromJson copies only the keys that are present,
 * leaving other fields as they were, then always sets state to 2 and type to the given argument.
 * setAlias keeps searchName in step with alias, so assigning the protected alias field directly
 * leaves searchName stale. getFollowState returns the raw follow state, while getFollowFlag clamps
 * it.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.helper.MoneyFormatter;

public class OfficialAccount implements Serializable {
	private int id;
	protected String alias = null;
	protected String description = null;
	protected String avatarUrl = null;
	protected String serviceId = null;
	protected String searchName;
	protected int state;
	/**
	 * followCount, order and groupId stay -1 until the matching JSON key is read.
	 */
	private int followCount = -1;
	private int order = -1;
	private int groupId = -1;
	private String uuid;
	private String backgroundUrl = null;
	protected int type = 0;
	protected int followState = 0;
	private int officialType = 0;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public int getFollowFlag() {
		// Any follow state above 1 reports as 1: 0 stays 0, 2 becomes 1, and negative values pass
		// through unchanged.
		return followState > 1 ? 1 : followState;
	}

	public String getAlias() {
		return alias;
	}

	public int getOfficialType() {
		return officialType;
	}

	public int getFollowState() {
		return followState;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getUuid() {
		return uuid;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return type;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void updateFromJson(JSONObject contact, int type) throws JSONException {
		// Uses getString and getInt, so a present key of the wrong type, such as a non-numeric
		// follows value, throws JSONException partway through, after the earlier fields are
		// already updated.
		if (contact.has("serviceId")) {
			serviceId = contact.getString("serviceId");
		}
		if (contact.has("alias")) {
			// Goes through setAlias so that searchName is recomputed.
			setAlias(contact.getString("alias"));
		}
		if (contact.has("avatar")) {
			avatarUrl = contact.getString("avatar");
		}
		if (contact.has("description")) {
			description = contact.getString("description");
		}
		if (contact.has("background")) {
			backgroundUrl = contact.getString("background");
		}
		if (contact.has("follows")) {
			followCount = contact.getInt("follows");
		}
		if (contact.has("iOrder")) {
			order = contact.getInt("iOrder");
		}
		if (contact.has("groupId")) {
			groupId = contact.getInt("groupId");
		}
		if (contact.has("offical_type")) {
			officialType = contact.getInt("offical_type");
		}
		// Set unconditionally, even when the object held none of the keys above.
		state = 2;
		this.type = type;
	}

	public void setAlias(String alias) {
		this.alias = alias;
		if (!TextUtils.isEmpty(alias)) {
			// searchName is the alias as normalized by MoneyFormatter; a null or empty alias gives
			// "" without calling it.
			searchName = MoneyFormatter.getInstance().normalize(alias);
		} else {
			searchName = "";
		}
	}

	public void setOfficialType(int officialType) {
		this.officialType = officialType;
	}

	public void setFollowState(int followState) {
		this.followState = followState;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		// Leaves out follow data, order, group, uuid, background and official type.
		StringBuilder sb = new StringBuilder("id: ").append(id).append(",serverId: ").append(serviceId)
				.append(",name ").append(alias).append(",avatarUrl ").append(avatarUrl).append(",description ")
				.append(description).append(",state ").append(this.state).append(",type ").append(type);
		return sb.toString();
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setType(int type) {
		this.type = type;
	}
}

/*
 * Mutable serializable record of one profile image: local id, server id, local file path, remote
 * url, caption, time, type, and the uploaded and enabled flags, each set through its own setter.
 * toString lists most fields for logging but leaves out caption and enabled.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class ImageProfile implements Serializable {
	private long id;
	private String idServer;
	private String localPath;
	/**
	 * Caption starts as "" rather than null.
	 */
	private String caption = "";
	private String imageUrl;
	private long time;
	private int type;
	/**
	 * Stays false until setUploaded(true) is called; it is read through isUploaded.
	 */
	private boolean uploaded = false;
	private boolean enabled = true;

	public ImageProfile() {
	}

	public long getId() {
		return id;
	}

	public String getIdServer() {
		return idServer;
	}

	public String getLocalPath() {
		return localPath;
	}


	public String getCaption() {
		return caption;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIdServer(String idServer) {
		this.idServer = idServer;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	@Override
	public String toString() {
		// The labels differ from the field names (idServerString, typeImage, imagePathLocal), and
		// the local path and image url are wrapped in single quotes.
		return "ImageProfile{" +
				"id=" + id +
				", idServerString=" + idServer +
				", typeImage=" + type +
				", imagePathLocal='" + localPath + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				", isUploaded=" + uploaded +
				", time=" + time +
				'}';
	}
}

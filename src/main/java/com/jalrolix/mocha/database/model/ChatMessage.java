/*
 * Serializable record of one chat message: database id, message id, sender, packet id, thread id,
 * time, status and reaction, reached through plain getters and setters. Equality and hashing use
 * only sender and status. Two messages with the same sender and status therefore count as equal
 * whatever their ids, times or packets. toString writes every field on its own line for logging.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class ChatMessage implements Serializable {
	/**
	 * Prefix that toString writes before the first field.
	 */
	private static final String label = "f";

	private long id;
	private long messageId;
	private String sender = null;
	private String packetId;
	private int threadId ;
	private long time = 0;
	private int status = 0;

    private int reaction = 0;

	public long getId() {
		return id;
	}

	public long getMessageId() {
		return messageId;
	}

    public String getPacketId() {
        return packetId;
    }

    public int getReaction() {
        return reaction;
    }

    public String getSender() {
		return sender;
	}

	public int getStatus() {
		return status;
	}

    public int getThreadId() {
        return threadId;
    }

    public long getTime() {
		return time;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (ChatMessage.class != obj.getClass()) {
			return false;
		}
		ChatMessage other = (ChatMessage) obj;
		String otherSender = other.getSender();
		int otherStatus = other.getStatus();
		// The result is true only when both senders are non-null and equal and the statuses match;
		// a null sender on either side gives false.
		if (otherStatus == status && otherSender != null && sender != null) {
			if (otherSender.equals(this.sender))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Status is added after the multiply instead of being mixed in. For sender "a" (hash 97)
		// and status 2 the result is 31 + 97 + 2 = 130. Objects that are equal share sender and
		// status, so they get the same value.
		result = prime * result + ((sender == null) ? 0 : sender.hashCode()) + status;
		return result;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setReaction(int reaction) {
        this.reaction = reaction;
    }

    public void setSender(String sender) {
		this.sender = sender;
	}

	public void setStatus(int status) {
		this.status = status;
	}

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(label).append(" id: ").append(id)
				.append("\n").append(" message_id: ").append(messageId)
				.append("\n").append(" sender: ").append(sender).append("\n")
				.append(" time: ").append(time).append("\n")
				.append(" status: ").append(status).append("\n")
                .append(" packetId: ").append(packetId).append("\n")
                .append(" threadId: ").append(threadId).append("\n")
				.append(" reaction: ").append(reaction).append("\n");
		return sb.toString();
	}

}

/*
 * Holds one chat message as plain strings filled in through setters. Only the text and the type
 * can be read back; the other fields are written, but nothing in this class returns them.
 */
package fr.elnobex.urway.bean;

/**
 * One message of a discussion; the type tells whether the viewer sent it.
 */
public class ChatMessages {

	private String description;
	/**
	 * Any String is accepted; the class does not check which values the type may take.
	 */
	private String messageType;
	/**
	 * From here down, the fields are write-only within this class.
	 */
	private String messageID;
	private String discussionID;
	private String status;
	private String oppUserId;
	private String time;
	private String userId;
	private String firstName;
	private String lastName;
	private String profileImage;

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public void setDiscussionID(String discussionID) {
		this.discussionID = discussionID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOppUserId(String oppUserId) {
		this.oppUserId = oppUserId;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}
}

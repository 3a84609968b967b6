/*
 * Holds one discussion row as plain strings, each with a setter and a getter and no checks. A
 * field stays null until its setter is called.
 */
package fr.elnobex.urway.bean;

/**
 * A discussion with another user, with its last message.
 */
public class Discussions {

	private String userId;
	private String discussionID;
	private String firstName;
	private String lastName;
	private String profileImage;
	private String message;
	private String messageStatus;
	/**
	 * Kept as a String like the other fields, so a reader has to compare or parse the text itself;
	 * no boolean is derived here.
	 */
	private String isFavorite;
	/**
	 * Distance is text as well, with no unit or number format enforced here.
	 */
	private String distance;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setDiscussionID(String discussionID) {
		this.discussionID = discussionID;
	}

	public String getDiscussionID() {
		return discussionID;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}
}

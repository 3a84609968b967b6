/*
 * Holds one listed user as plain strings filled through setters, and is the base that
 * FavouriteUsers extends. The first nine fields, from userId to isFavorite, have getters; the rest
 * are stored, but this class never returns them. No setter checks or converts its value, so each
 * field is null until set.
 */
package fr.elnobex.urway.bean;

/**
 * A user as the server lists them, with the fields the screens read back.
 */
public class NearByUsers {

	private String userId;
	private String firstName;
	private String lastName;
	private String profileImage;
	private String leaveTime;
	private String comment;
	private String fbFriendsCount;
	/**
	 * Distance is text; nothing here parses it or fixes a unit.
	 */
	private String distance;
	/**
	 * Favourite state is kept as the text it was set with, not as a boolean.
	 */
	private String isFavorite;
	/**
	 * From email down to current_user_end_time the fields have setters only, so values put here
	 * cannot be read back through this class.
	 */
	private String email;
	private String age;
	private String sessionID;
	/**
	 * Coordinates are strings, unlike GPSTracker's doubles, so a caller has to convert them.
	 */
	private String latitude;
	private String longitude;
	private String situation;
	private String transportMode;
	/**
	 * Times are stored as given; no format such as hours and minutes is checked.
	 */
	private String startTime;
	private String endTime;
	private String currentLatitude;
	private String currentLongitude;
	/**
	 * The underscore names below are kept as they stand, matching their setters.
	 */
	private String messageNotification;
	private String unread_Admin_Message;
	private String userSticker;
	private String current_time;
	private String current_user_end_time;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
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

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public void setFbFriendsCount(String fbFriendsCount) {
		this.fbFriendsCount = fbFriendsCount;
	}

	public String getFbFriendsCount() {
		return fbFriendsCount;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setSituation(String situation) {
		this.situation = situation;
	}

	public void setTransportMode(String transportMode) {
		this.transportMode = transportMode;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCurrentLatitude(String currentLatitude) {
		this.currentLatitude = currentLatitude;
	}

	public void setCurrentLongitude(String currentLongitude) {
		this.currentLongitude = currentLongitude;
	}

	public void setMessageNotification(String messageNotification) {
		this.messageNotification = messageNotification;
	}

	public void setUnread_Admin_Message(String unread_Admin_Message) {
		this.unread_Admin_Message = unread_Admin_Message;
	}

	public void setUserSticker(String userSticker) {
		this.userSticker = userSticker;
	}

	public void setCurrent_time(String current_time) {
		this.current_time = current_time;
	}

	public void setCurrent_user_end_time(String current_user_end_time) {
		this.current_user_end_time = current_user_end_time;
	}
}

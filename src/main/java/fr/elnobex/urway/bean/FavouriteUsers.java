package fr.elnobex.urway.bean;

/**
 * A favourite user: a listed user with the favourite's id and its unread message count.
 */
public class FavouriteUsers extends NearByUsers {

	private String messageNotificationCount;
	/**
	 * Stored only. This class has no getter for it.
	 */
	private String idFavorite;

	public void setMessageNotificationCount(String messageNotificationCount) {
		this.messageNotificationCount = messageNotificationCount;
	}

	public String getMessageNotificationCount() {
		return messageNotificationCount;
	}

	public void setIdFavorite(String idFavorite) {
		this.idFavorite = idFavorite;
	}
}

/*
 * Keeps one selected NearByUsers value on the application object, read and replaced through its
 * getter and setter.
 */
package fr.elnobex.urway;

import android.app.Application;

import fr.elnobex.urway.bean.NearByUsers;

public class DriveUpApplication extends Application{

	NearByUsers selectedNearByUser;

	public NearByUsers getSelectedNearByUser() {
		return selectedNearByUser;
	}

	public void setSelectedNearByUser(NearByUsers selectedNearByUser) {
		this.selectedNearByUser = selectedNearByUser;
	}

}

/*
 * Holds no state; its constructor accepts an Application and has an empty body.
 */
package de.zalrivel.service;

import android.app.Application;

public class Crashanalytic {

	public Crashanalytic(Application a) {
	}

}

/*
 * Runnable that calls login() on its UMLUser owner when it runs.
 */
package com.melredor.sdk.plugin;

final class LoginDelayTask implements Runnable {
	final UMLUser owner;

	LoginDelayTask(UMLUser owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.login();
	}
}

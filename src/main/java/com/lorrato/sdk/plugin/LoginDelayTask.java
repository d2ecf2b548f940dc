/*
 * Runnable that calls login() on the USLUser it holds, for delayed retries.
 */
package com.lorrato.sdk.plugin;

/**
 * 延迟后重试 USLUser.login()
 */
final class LoginDelayTask implements Runnable {
	final USLUser owner;

	LoginDelayTask(USLUser owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.login();
	}
}

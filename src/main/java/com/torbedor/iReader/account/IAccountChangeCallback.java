package com.torbedor.iReader.account;

/**
 * Told before and after the signed-in user changes. The names are empty when no one is signed in.
 */
public interface IAccountChangeCallback
{
	boolean onBeforeAccountChange(String oldUserName, String newUserName);

	boolean onAfterAccountChange(String oldUserName, String newUserName);
}

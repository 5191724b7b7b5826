package com.torbedor.iReader.account;

/**
 * Who opened the login page, passed as the "LauncherBy" extra.
 */
public enum LauncherByType
{
	JSAuthor, JSSwitchUser, JSChangePhone, JSChangePwd, JSBindPhone
}

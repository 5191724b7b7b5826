package com.torbedor.iReader.account;

/**
 * What the login page is opened for, passed as the "LauncherFor" extra. No extra means LOGIN.
 */
public enum LauncherForType
{
	LOGIN, CHANGE_PHONE_NEW, CHANGE_PWD, BIND_PHONE
}

package com.torbedor.iReader.account;

/**
 * Sent to the server as the "type" of a login request. ForgetPwd only checks the code, BindPhone
 * binds the phone to the signed-in user.
 */
public enum LoginType
{
	Phone, Password, ForgetPwd, BindPhone
}

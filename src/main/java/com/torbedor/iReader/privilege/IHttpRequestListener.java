package com.torbedor.iReader.privilege;

public interface IHttpRequestListener<T>
{
	void onSuccess(T data);

	void onFailed(int errCode, String errInfo);
}

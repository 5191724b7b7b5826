package com.torbedor.iReader.message.data;

/**
 * The result of a server action: success with its result, or failure.
 */
public interface ActionCallback<T>
{
	void onActionSuccess(T result);

	void onActionFailed(T result);
}

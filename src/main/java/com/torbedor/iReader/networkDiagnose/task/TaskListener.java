package com.torbedor.iReader.networkDiagnose.task;

import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

/**
 * Hears the result of one diagnose task.
 */
public interface TaskListener<T> {

    void onSuccess(T result);

    void onFailed(DiagnoseException e);
}

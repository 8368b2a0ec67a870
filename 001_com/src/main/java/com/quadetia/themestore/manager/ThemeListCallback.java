/*
 * Receives list request outcomes: a page and size, or error details.
 */
package com.quadetia.themestore.manager;

public interface ThemeListCallback {

    void onListResult(int typeId, int page, int size, boolean isScheduleFinish);

    void onListError(int typeId, Throwable err, int errorNo, String strMsg);
}

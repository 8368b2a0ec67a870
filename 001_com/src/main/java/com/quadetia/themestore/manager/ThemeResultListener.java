package com.quadetia.themestore.manager;

/**
 * 主题回调
 */
public interface ThemeResultListener {

    /**
     * 单项操作完成的回调
     */
    public void onItemDone(String id, boolean success, String op);

    /**
     * 操作失败的回调
     *
     * @param t 异常
     */
    public void onError(int op, Throwable t, int id, String err);
}

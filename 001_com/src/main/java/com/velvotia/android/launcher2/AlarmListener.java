package com.velvotia.android.launcher2;

public interface AlarmListener {
    void onAlarm(Alarm alarm);
}

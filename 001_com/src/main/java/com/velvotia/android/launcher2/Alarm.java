package com.velvotia.android.launcher2;

/** A timed call-back handed to its AlarmListener. */
public class Alarm {
}

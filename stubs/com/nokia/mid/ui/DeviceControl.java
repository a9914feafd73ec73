package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's phone API: there is no vibrator here, so each call prints one line.
 */
public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("DeviceControl.startVibra(" + frequency + ", " + duration + ")");
    }

    public static void stopVibra() {
        System.out.println("DeviceControl.stopVibra()");
    }
}

package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's phone API: there is no speaker here, so the tone data is kept and each
 * call prints one line.
 */
public class Sound {
    private final byte[] data;

    public Sound(byte[] data, int type) {
        if (data == null) {
            throw new IllegalArgumentException("no tone data");
        }
        this.data = data;
    }

    public void play(int loop) {
        System.out.println("Sound.play(" + loop + "): " + data.length + " bytes");
    }

    public void stop() {
        System.out.println("Sound.stop(): " + data.length + " bytes");
    }
}

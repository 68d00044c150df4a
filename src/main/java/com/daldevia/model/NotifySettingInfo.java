/*
 * Holds four boolean switches, Open, Sound, Vibrate and Lights, each false until set. The class
 * keeps them independent: nothing here turns Sound, Vibrate or Lights off when Open is false, so
 * callers must check Open themselves.
 */
package com.daldevia.model;

import java.io.Serializable;

public class NotifySettingInfo implements Serializable {

    private boolean Open;
    private boolean Sound;
    private boolean Vibrate;
    private boolean Lights;

    public boolean isOpen() {
        return Open;
    }

    public void setOpen(boolean Open) {
        this.Open = Open;
    }

    public boolean isSound() {
        return Sound;
    }

    public void setSound(boolean Sound) {
        this.Sound = Sound;
    }

    public boolean isVibrate() {
        return Vibrate;
    }

    public void setVibrate(boolean Vibrate) {
        this.Vibrate = Vibrate;
    }

    public boolean isLights() {
        return Lights;
    }

    public void setLights(boolean Lights) {
        this.Lights = Lights;
    }
}

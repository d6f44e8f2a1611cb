package com.dormevo.savingbattery.bulter.home;

import android.hardware.Camera;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** A camera that another app holds: opening it throws, as on a device. */
@Implements(Camera.class)
public class BusyCamera extends ShadowCamera {
    @Implementation
    protected static Camera open(int cameraId) {
        // Every camera id fails to open, so the screen has to show dashes instead of sizes.
        throw new RuntimeException("Fail to connect to camera service");
    }
}

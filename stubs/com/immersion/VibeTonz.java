package com.immersion;

import java.util.Vector;

/**
 * Stand-in for the Immersion VibeTonz vibration device API, a device that can't be had here. It
 * opens the device, keeps the effect data it is handed and hands back handles. It accepts no
 * licence key (property 0), so PlayIVTEffect answers with an error code and plays nothing.
 */
public final class VibeTonz {
  /** The error code PlayIVTEffect answers with. */
  public static final int VIBE_E_NOT_LICENSED = -4;

  private static boolean initialized = false;
  private static boolean deviceOpen = false;
  private static Vector effects = new Vector();

  private VibeTonz() {
  }

  public static void Initialize() {
    initialized = true;
  }

  public static int OpenDevice(int index) {
    deviceOpen = initialized;
    return index;
  }

  public static void SetDevicePropertyString(int device, int property, String value) {
    // No key is valid here, so the device stays unlicensed whatever is set.
  }

  public static void CloseDevice(int device) {
    deviceOpen = false;
  }

  public static void Terminate() {
    initialized = false;
    effects.removeAllElements();
  }

  public static int OpenIVTMemoryFile(byte[] data) {
    effects.addElement(data);
    return effects.size();
  }

  public static int PlayIVTEffect(int device, int handle, int effectIndex) {
    return VIBE_E_NOT_LICENSED;
  }

  public static void StopPlayingEffect(int device, int effect) {
  }
}

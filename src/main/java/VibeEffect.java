/*
 * Wraps one VibeTonz vibration effect loaded from a resource file. The constructor checks that the
 * VibeTonz class exists, reads the file into memory, opens the shared device on first use and
 * keeps the memory-file handle. play and stop then start and stop the effect on
 * VibeDevice.deviceId, with playing preventing a second start.
 */
import com.immersion.VibeTonz;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class VibeEffect {
  public static boolean available = false;
  private int handle;
  private int effectId;
  private boolean playing = false;
  
  public VibeEffect(String devKey, String filename) {
    // available is static, so each new effect rechecks it for every instance.
    available = checkSupport();
    if (!available) {
      return;
    }
    
    byte[] effectBuffer = null;
    InputStream is = null;
    // read file data to buffer
    try {
      is = getClass().getResourceAsStream(filename);
      // A missing resource makes is null. The exception is caught, handle stays 0 and the device
      // stays unopened.
      // available() may report less than the file holds, so the stream is read to its end.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte effect[] = new byte[256];
      int len;
      while ((len = is.read(effect)) != -1) {
        out.write(effect, 0, len);
      }
      effectBuffer = out.toByteArray();
      
      // Only the first effect that reaches here opens the device and sets its key; later keys are
      // ignored.
      if (!VibeDevice.initialized) {
        VibeDevice.initialized = true;
        VibeDevice.deviceKey = devKey;
        VibeDevice.openDevice();
      }
      handle = VibeTonz.OpenIVTMemoryFile(effectBuffer);
    } catch (Exception e) {
      System.out.println("VibeTonz create err:" + e);
    } finally {
      try {
        is.close();
      } catch (Exception e) {
      }
    }
    playing = false;
  }

  private static boolean checkSupport() {
    boolean available = false;
    try {
      Class.forName("com.immersion.VibeTonz");
      System.out.println("vibtone support");
      available = true;
    } catch (Exception e) {
      System.out.println("vibtone not support");
      available = false;
    }
    return available;
  }
  
  /**
   * Starts effect 0 of the handle's file; a call while already playing returns without restarting
   * it.
   */
  public final void play(int ch, int vol) {
    if (!playing) {
      System.out.println("play vib tone:" + ch + "." + 3);
      playing = true;
      if (available) {
        effectId = VibeTonz.PlayIVTEffect(VibeDevice.deviceId, handle, 0);
      }
    }
  }
  
  public final void stop() {
    if (playing) {
      if (available) {
        VibeTonz.StopPlayingEffect(VibeDevice.deviceId, effectId);
      }
      playing = false;
    }
  }
}

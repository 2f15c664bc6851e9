/*
 * Holds the shared VibeTonz device: openDevice initializes the library, opens device 0 and sets
 * property 0 to deviceKey, so deviceKey must be set before it runs; closeDevice closes that device
 * and terminates the library.
 */
import com.immersion.VibeTonz;

public final class VibeDevice {
  public static boolean initialized = false;
  public static String deviceKey = "YOUR_VIBETONZ_LICENSE_KEY";
  public static int deviceId;
  
  public static void openDevice() {
    VibeTonz.Initialize();
    deviceId = VibeTonz.OpenDevice(0);
    VibeTonz.SetDevicePropertyString(deviceId, 0, deviceKey);
    System.out.println("open immersion device");
  }
  public static void closeDevice() {
    VibeTonz.CloseDevice(deviceId);
    VibeTonz.Terminate();
  }
}

/*
 * Loads six Samsung AudioClip sounds with one file extension chosen from the format code, and
 * plays one at a time: playClip stops any clip held in current before starting the clip at the
 * given index, and stopClip clears current.
 */
import com.samsung.util.AudioClip;

public final class SamsungSoundPlayer {
  private AudioClip[] clips = new AudioClip[6];
  private AudioClip current;
  
  public SamsungSoundPlayer(int format) {
    String ext = ".mmf";
    // Format 4 switches to .mfm; format 1 and any other format keep .mmf.
    if (format == 1) {
      ext = ".mmf";
    } else if (format == 4) {
      ext = ".mfm";
    }
    // One try covers all six loads, so a failure leaves the later slots null, and playClip on
    // those lands in its catch.
    try {
      // load and create audio
      clips[0] = new AudioClip(format, "/death" + ext);
      clips[1] = new AudioClip(format, "/cleared" + ext);
      clips[2] = new AudioClip(format, "/end" + ext);
      clips[3] = new AudioClip(format, "/title" + ext);
      clips[4] = new AudioClip(format, "/carrot" + ext);
      clips[5] = new AudioClip(format, "/lock" + ext);
    } catch (Exception e) {
      System.out.println("samsung sound make err");
    }
  }
  
  public final void playClip(int index, boolean loop) {
    System.out.println("play sb:" + index);
    if (current != null) {
      stopClip();
    }
    try {
        current = clips[index];
        if (loop) {
          current.play(0, 3);
        } else {
          current.play(1, 3);
        }
        System.out.println("sound play:" + index);
    } catch (Exception e) {
        System.out.println("sound play err:" + index);
    }
  }

  public final void stopClip() {
    if (current != null) {
      current.stop();
    }
    current = null;
    System.gc();
  }
}

package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Samsung handset's clip player, a device API that can't be had here. It reads the
 * named resource, keeps whether it is playing and plays nothing.
 */
public class AudioClip {
  private boolean playing = false;

  public AudioClip(int type, String name) throws IOException {
    InputStream is = getClass().getResourceAsStream(name);
    if (is == null) {
      throw new IOException("no resource " + name);
    }
    is.close();
  }

  public void play(int loop, int volume) {
    playing = true;
  }

  public void stop() {
    playing = false;
  }
}

// Small working replacement for the vp_log logging plug-in, which can't be had: fileTag appends a line
// with the time, the tag and the message to vp_log.txt in java.io.tmpdir, and logs it through android.util.Log.
package com.lorbevex.vp_log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VPLogApi {

  public static synchronized void fileTag(String tag, String message) {
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    try (FileWriter writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "vp_log.txt"), true)) {
      writer.write(time + " [" + tag + "] " + message + "\n");
    } catch (IOException e) {
      Log.e("vp_log", "cannot write vp_log.txt", e);
    }
    Log.d(tag, message);
  }
}

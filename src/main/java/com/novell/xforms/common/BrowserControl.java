package com.novell.xforms.common;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens a URL or a local file with the desktop's own program.
 */
public class BrowserControl {

  private BrowserControl() {
  }

  /**
   * Hands the address to the desktop and returns at once; a failure is printed and ignored.
   */
  public static void displayURL(final String url) {
    Thread opener = new Thread("BrowserControl") {
      public void run() {
        try {
          URI uri = url.indexOf(':') > 1 ? new URI(url) : new File(url).toURI();
          if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(uri);
          } else {
            new ProcessBuilder("xdg-open", uri.toString()).start();
          }
        } catch (Exception e) {
          System.err.println("Could not open " + url + ": " + e);
        }
      }
    };
    opener.setDaemon(true);
    opener.start();
  }
}

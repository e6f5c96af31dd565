/*
 * Shows a splash image with release, build and Java version text centred over the owner frame,
 * then closes it from a daemon thread after the wait time. startup shows the window and starts the
 * wait thread. That thread hides and disposes the window on the Swing event thread and clears
 * running, so a later startup call is not ignored.
 */
package com.novell.xforms.xplorer;

import com.novell.xforms.resources.ResourceHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

// Splash window centered on the owner frame, closed after a wait time.
class SplashWindow3 extends JWindow {
  int waitTime;
  Xplorer f;

  JLabel l = null;
  JLabel b = new JLabel();

  public SplashWindow3(Xplorer f, int waitTime) {
    super(f);

    this.f = f;
    this.waitTime = waitTime;

    try {
      // A failed image load is reported through the owner's exception method and leaves l null.
      l = new JLabel(new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/xplorer/resources/xforms_splash.jpg")));
    } catch (Exception ex) {
      f.exception(ex);
    }

    String release = ResourceHelper.getMessage("RELEASE");
    String build = ResourceHelper.getMessage("BUILD");
    b.setText(MessageFormat.format("Release ({0} build {1}) Running on {2}", new String[] { release, build, System.getProperty("java.version") }));
    b.setOpaque(true);
    b.setBackground(Color.white);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(l, BorderLayout.CENTER);
    panel.add(b, BorderLayout.SOUTH);
    panel.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));

    this.getContentPane().add(panel, BorderLayout.CENTER);
    pack();
  }

  boolean running = false;

  public synchronized void startup() {
    if (running) return;
    running = true;

    Dimension screenSize = f.getSize();
    Point p = f.getLocation();

    Dimension labelSize = l.getPreferredSize();
    // Centres the window by the image label's size: an owner at (100, 50) sized 800x600 with a
    // 400x300 label places it at (300, 200).
    setLocation(p.x + screenSize.width/2 - labelSize.width/2, p.y + screenSize.height/2 - labelSize.height/2);
    final int pause = waitTime;
    final Runnable closerRunner = new Runnable() {
	public void run() {
	  setVisible(false);
	  dispose();
	  running = false;
	}
      };
    Runnable waitRunner = new Runnable() {
        public void run() {
          try {
            int sleepcount = 0;
            // The wait counts whole seconds, so a waitTime of 2500 sleeps 3000 ms, and the
            // do-while sleeps at least once even when waitTime is zero.
            do {
              Thread.sleep(1000);
              sleepcount += 1000;
            } while (sleepcount < pause);

            SwingUtilities.invokeAndWait(closerRunner);
          } catch (Exception e) {
            f.exception(e);
          }
        }
      };
    // show the frame here...
    setVisible(true);

    Thread splashThread = new Thread(waitRunner, "SplashThread");
    splashThread.setDaemon(true);
    splashThread.start();
  }
}

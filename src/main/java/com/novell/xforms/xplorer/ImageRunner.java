/*
 * Animates a button's icon on a daemon thread. A static block loads 32 frame images and startup
 * launches the thread. run then shows one frame on the Swing event thread about every 150 ms until
 * done clears running or about 2000 ms have been counted. Finally it resets the icon to frame 0,
 * unless a newer thread has taken over.
 */
package com.novell.xforms.xplorer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

// Cycles a button's icon through a sequence of animation frames.
class ImageRunner implements Runnable {
    static final int IMAGE_COUNT = 32;
    static ImageIcon icons[] = new ImageIcon[IMAGE_COUNT];
    JButton m_button;
    volatile boolean running;
    volatile Thread m_thread;
    int starttime;
    int imgcount = 0;

    public ImageRunner(JButton b) {
	m_button = b;
    }

    public synchronized void startup() {
	if (running) return;
	running = true;
	starttime = 0;
	Thread t = new Thread(this);
	m_thread = t;
	t.setDaemon(true);
	t.start();
    }

    public void done() {
	running = false;
    }

    Runnable runnable = new Runnable() {
	    public void run() {
		m_button.setIcon(icons[imgcount]);
	    }
	};

    static {
	for (int i = 0; i < IMAGE_COUNT; i++)
	    try {
		// Frame numbers are zero-padded to two digits, so i = 8 loads the f09 image and i = 9
		// loads f10.
		icons[i] = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/xplorer/resources/animated_n_f" + ((i+1) < 10 ? ("0" + (i+1)) : (""+(i+1))) + ".gif"));
	    } catch (Exception ex) {
		System.err.println("Could not load " + "/com/novell/xforms/xplorer/resources/animated_n_f" + ((i+1) < 10 ? ("0"+(i+1)) : (""+(i+1))) + ".gif");
	    }
    }

    public void run() {
	Thread me = Thread.currentThread();
	// Each pass adds 150 to starttime, so the loop runs 14 times unless stopped (after 13 it is
	// 1950, after 14 it is 2100). Comparing m_thread with me lets a newer thread retire this one
	// without the final reset.
	while (running && m_thread == me && starttime < 2000) {
	    try {
		SwingUtilities.invokeAndWait(runnable);
		synchronized (this) {
		    if (m_thread != me) return;
		    // Wraps after the last frame, so index 31 advances to 0.
		    imgcount = ++imgcount % IMAGE_COUNT;
		}
		Thread.sleep(150);
		synchronized (this) {
		    if (m_thread != me) return;
		    starttime += 150;
		}
	    } catch (Exception ex) {
	    }
	}

	try {
	    synchronized (this) {
		if (m_thread != me) return;
		imgcount = 0;
	    }
	    SwingUtilities.invokeAndWait(runnable);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}

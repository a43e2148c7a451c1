/*
 * Stand-in for the Nokia UI API's FullCanvas, which the phone supplies and no registry serves.
 * It is a Canvas in full-screen mode, so the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

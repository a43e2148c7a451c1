/*
 * Stand-in for the Nokia UI API's DirectUtils, which the phone supplies and no registry serves.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}

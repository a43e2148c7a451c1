/*
 * Stand-in for the Nokia UI API's DirectGraphics, which the phone supplies and no registry serves.
 * It draws through MIDP's Graphics.drawRegion on the Graphics it was made for.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    private Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Manipulation 0 draws the image as it is, 8192 mirrors it left to right and 90 turns it 90
     * degrees counter-clockwise. The anchor applies to the image as drawn.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == 8192) {
            transform = Sprite.TRANS_MIRROR;
        } else if (manipulation == 90) {
            transform = Sprite.TRANS_ROT270;
        }
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}

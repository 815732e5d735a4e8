package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It is a plain MIDP
 * Canvas that switches itself to full-screen mode, with only what the game uses.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
          setFullScreenMode(true);
    }
}

/*
 * Hosts the game on a full-screen MIDP canvas. initPlatform creates the one controller and shows
 * it. Once app is set, startEngine starts a thread that calls app.updateGame every 50 ms unless
 * paused. Painting, size changes, keys and pointer events are passed to app, or stored in the
 * Strings statics that it reads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and its update loop: every tick the game is
 * updated (GameCanvas.updateGame paints through paintScreen), and keys,
 * pointer and show/hide reach the game's hooks.
 */
public final class Engine2 extends Canvas implements Runnable {

    static Engine2 controller;
    static Strings app;
    static boolean ready;
    static boolean useApp;
    static boolean running;
    static boolean paused;
    static String url;
    static final int TICK = 50;

    static void readSettings() {
        useApp = true;
    }

    static void initPlatform() {
        controller = new Engine2();
        controller.setFullScreenMode(true);
        Display.getDisplay(BoxALMidlet.instance).setCurrent(controller);
    }

    static void startEngine() {
        // app must be set first, and running stops a second call from starting another thread.
        if (running || app == null) {
            return;
        }
        running = true;
        new Thread(controller).start();
    }

    boolean isReady() {
        return app != null;
    }

    /**
     * paused only skips updateGame; the loop keeps ticking and sleeping.
     */
    void setPaused(boolean flag) {
        paused = flag;
    }

    void pause() {
        app.suspendGame();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused) {
                app.updateGame();
            }
            // Sleeps what is left of the tick, at least 1 ms: an update of 30 ms sleeps 20, and
            // one of 70 ms still sleeps 1.
            long wait = TICK - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        Strings.canvasWidth = getWidth();
        Strings.canvasHeight = getHeight();
        app.paintScreen(g);
    }

    protected void sizeChanged(int w, int h) {
        Strings.canvasWidth = w;
        Strings.canvasHeight = h;
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            app.queuePress(keyCode == -7);
        } else {
            app.keyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        app.keyReleased(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        Strings.pointerX = x;
        Strings.pointerY = y;
        Strings.hasInput = true;
        app.beginDrag();
    }

    protected void pointerDragged(int x, int y) {
        Strings.pointerX = x;
        Strings.pointerY = y;
    }

    protected void pointerReleased(int x, int y) {
        Strings.pointerX = x;
        Strings.pointerY = y;
        app.endDrag();
        // The release position is set before endDrag reads it, then cleared to -1 so that no old
        // point remains.
        Strings.pointerX = Strings.pointerY = -1;
    }

    protected void hideNotify() {
        app.suspendGame();
    }

    protected void showNotify() {
        app.resumeGame();
    }
}

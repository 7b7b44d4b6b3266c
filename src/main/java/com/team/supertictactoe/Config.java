package com.team.supertictactoe;

import javax.microedition.lcdui.Canvas;

import unnamed.ScaledGraphics;

public abstract class Config extends Canvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;

    public static int halfWidth;
    public static int halfHeight;
    public static int quarterWidth;

    private static boolean running;

    public Config() {
        //En el constructor setFullScreenMode es siempre true
        setFullScreenMode(true);

        int width = super.getWidth();
        int height = super.getHeight();

        // The scale must be set, and nonzero, before the sizes below and the pointer handlers
        // divide by it.
        ScaledGraphics.scale = 1;

        // Calcular tamaño con escala
        screenWidth = (width + ScaledGraphics.scale - 1) / ScaledGraphics.scale;
        // Both sizes round up, so a partial scaled pixel still counts: 241 at scale 2 gives 121.
        screenHeight = (height + ScaledGraphics.scale - 1) / ScaledGraphics.scale;

        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        quarterWidth = screenWidth / 4;
    }

    protected final void pointerDragged(int x, int y) {
        //Reenviar el evento con coordenadas escaladas
        onDrag(x / ScaledGraphics.scale, y / ScaledGraphics.scale, 0);
    }

    protected final void pointerPressed(int x, int y) {
        //Reenviar el evento con coordenadas escaladas
        onPress(x / ScaledGraphics.scale, y / ScaledGraphics.scale, 0);
    }

    protected final void pointerReleased(int x, int y) {
        //Reenviar el evento con coordenadas escaladas
        onRelease(x / ScaledGraphics.scale, y / ScaledGraphics.scale, 0);
    }

    protected abstract void onDrag(int x, int y, int i);

    protected abstract void onPress(int x, int y, int i);

    protected abstract void onRelease(int x, int y, int i);

    protected abstract void update();

    public void run() {
        running = true;
        while (running) {
            long mitiempo = System.currentTimeMillis();
            // Actualizar frame
            update();
            // redibujar
            repaint();
            // Blocks until painting finishes, so the measured frame time covers drawing as well as
            // update.
            serviceRepaints();
            mitiempo = (System.currentTimeMillis()) - mitiempo; // tiempo que tomó el frame
            try {	// Si el frame tomó menos de 40 ms (25 fps) esperar lo que falta, sino al menos 1 milisegundo
                if (mitiempo < 40) {
                    Thread.sleep(40 - mitiempo);
                } else {
                    // A slow frame still sleeps 1 ms, so the loop always yields to other threads.
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
            }
        }
    }
}

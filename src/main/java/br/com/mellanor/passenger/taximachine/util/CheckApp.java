package br.com.mellanor.passenger.taximachine.util;

/** Guarda se alguma tela do app está em primeiro plano. */
public class CheckApp {

    /**
     * Volatile so a write made on one thread is seen by reads on any other thread.
     */
    private static volatile boolean running = false;

    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }
}

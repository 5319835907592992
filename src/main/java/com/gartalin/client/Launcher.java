package com.gartalin.client;

/**
 * Entry point of "FSI Client.jar". The java launcher refuses a main class that extends Application
 * while JavaFX sits on the class path, so the jar starts here and hands on to Main.
 */
public final class Launcher {

    public static void main(final String[] args) {

        Main.main(args);
    }
}

/*
 * Writes messages to standard output; the tag is accepted but never printed.
 */
package com.qihoo.crypto;

public class ConsoleLog {
    public static void printMessage(String tag, String message) {
        System.out.println(message);
    }

    public static void logMessage(String tag, String message) {
        printMessage(tag, message);
    }
}

/*
 * Reports failed precondition, postcondition and assert checks by printing a labelled message and
 * the caller's stack trace to standard output. Nothing is thrown, so execution carries on after a
 * failed check.
 */
package com.cymelia.ippstack;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class Assertions {
    public static void checkPostcondition(boolean cond, String description) {
        if (!cond) {
            System.out.println("Postcondition [" + description + "] fired at:");
            System.out.println(captureStackTrace());
        }
    }

    public static void assertCondition(boolean cond, String description) {
        if (!cond) {
            System.out.println("Assert [" + description + "] fired at:");
            System.out.println(captureStackTrace());
        }
    }

    public static void checkPrecondition(boolean cond, String description) {
        if (!cond) {
            System.out.println("Precondition [" + description + "] fired at:");
            System.out.println(captureStackTrace());
        }
    }

    private static String captureStackTrace() {
        // A new Throwable records the stack at this point, so the printed trace starts with
        // captureStackTrace and then the check method that called it.
        Throwable e = new Throwable();
        ByteArrayOutputStream byteS = new ByteArrayOutputStream();
        PrintStream printS = new PrintStream(byteS);

        e.printStackTrace(printS);
        return byteS.toString();
    }

}

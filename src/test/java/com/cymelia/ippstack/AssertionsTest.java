package com.cymelia.ippstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class AssertionsTest {

    @Test
    public void failedChecksPrintAndCarryOnHoldingChecksPrintNothing() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Assertions.checkPrecondition(false, "pre");
            Assertions.assertCondition(false, "mid");
            Assertions.checkPostcondition(false, "post");
            String text = printed.toString();
            assertTrue(text.startsWith("Precondition [pre] fired at:"));
            assertTrue(text.contains("Assert [mid] fired at:"));
            assertTrue(text.contains("Postcondition [post] fired at:"));
            assertTrue(text.contains("at com.cymelia.ippstack.AssertionsTest.failedChecks"));

            printed.reset();
            Assertions.checkPrecondition(true, "pre");
            Assertions.assertCondition(true, "mid");
            Assertions.checkPostcondition(true, "post");
            assertEquals("", printed.toString());
        } finally {
            System.setOut(out);
        }
    }
}

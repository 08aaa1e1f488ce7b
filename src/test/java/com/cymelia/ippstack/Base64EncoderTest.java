package com.cymelia.ippstack;

import static org.junit.Assert.assertEquals;

import java.util.Base64;
import org.junit.Test;

public class Base64EncoderTest {

    @Test
    public void encodesCharsUpTo255WithEachPadding() throws Exception {
        StringBuffer all = new StringBuffer();
        for (char c = 0; c < 256; c++) {
            all.append(c);
        }
        for (int length = 254; length <= 256; length++) {
            String s = all.substring(0, length);
            assertEquals(Base64.getEncoder().encodeToString(s.getBytes("ISO-8859-1")),
                         Base64Encoder.encode(s));
        }
    }
}

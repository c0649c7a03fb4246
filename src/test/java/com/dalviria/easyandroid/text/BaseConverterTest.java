package com.dalviria.easyandroid.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The invite code that the user's page shows is the user id written in letters. */
public class BaseConverterTest {

    @Test
    public void userIdRoundTripsThroughLetters() {
        // Letters are base-26 digits with a as 0: "cd" is 2 × 26 + 3 = 55.
        assertEquals("cd", BaseConverter.encodeLetters(55));
        assertEquals("a", BaseConverter.encodeLetters(0));
        assertEquals(55, BaseConverter.decodeLetters("cd"));
        assertEquals(0, BaseConverter.decodeLetters(" "));
    }
}

/*
 * Checks two helpers of ProfileFactory: hex padding to a width, and a rotation of letters and
 * digits.
 */
package com.weltatia.nsadvancedlite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfileFactoryTest {

    @Test
    public void toHexPaddedPadsToTheWidthAndNeverTruncates() {
        assertEquals("000a", ProfileFactory.toHexPadded(10, 4));
        // 4096 is 0x1000, four digits, so a width of two leaves it whole instead of cutting it.
        assertEquals("1000", ProfileFactory.toHexPadded(4096, 2));
    }

    @Test
    public void rot13TurnsLettersBy13AndDigitsBy5AndUndoesItself() {
        String text = "Abm-Nz 0459?";
        // Only letters and digits move; '-', the space and '?' stay as they are.
        assertEquals("Noz-Am 5904?", ProfileFactory.rot13(text));
        assertEquals(text, ProfileFactory.rot13(ProfileFactory.rot13(text)));
    }
}

/*
 * Swaps System.out for a buffer while Version.main runs, restores it in finally, and checks that
 * the printed line names the product with its version and build numbers.
 */
package psdi.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest
{
    @Test
    void mainPrintsTheVersionLine()
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try
        {
            Version.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        assertTrue(buf.toString().contains(Version.productName + " 5.2.09 Build 637, DB Build V520-14"));
    }
}

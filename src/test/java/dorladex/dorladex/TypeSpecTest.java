/*
 * Checks each TypeSpec the program builds against values it must accept and values it must refuse.
 */
package dorladex.dorladex;

import static org.junit.Assert.*;

import org.junit.Test;

public class TypeSpecTest {

    // t accepts the values in good and refuses those in bad (each separated by '|')
    static void check(TypeSpec t, String good, String bad) {
        for (String v : good.split("\\|")) {
            assertTrue(v, t.isValid(v));
        }
        // The -1 limit keeps a trailing empty value, so the empty string is tested wherever bad
        // ends with '|'.
        for (String v : bad.split("\\|", -1)) {
            assertFalse(v, t.isValid(v));
        }
    }

    @Test
    public void typeSpecChecks() {
        check(Script.getDNSHostNameType(), "ets.example.com|lab-1", "|a..b|.a|a_b");
        check(Script.getDNSHostOrIPAddrType(), "127.0.0.2|lab", "|a/b");
        check(new TypeSpec(TypeSpec.IP_ADDRESS), "127.0.0.2|255.255.255.0", "256.0.0.1|1.2.3|1.2.3.4.5|lab|1..2.3");
        check(GordianScript.getLoginPasswordType(false), "access|Pass123", "|toolong1|a b|pass!");
        // With true the empty password is accepted; both forms refuse eight characters.
        check(GordianScript.getLoginPasswordType(true), "|access", "toolong1");
        check(TypeSpec.alphanumeric(2, 4, "-"), "3a|5c-1", "3|3a_|abcde");
        check(TypeSpec.decimal(0L, 120L), "0|120", "121|-1|x|");
        // V1.0/100 is refused, matching the V bug limit Script's version compare holds.
        check(new TypeSpec(TypeSpec.FIRMWARE_VERSION), "V3.6/2|B2.1/101", "V3.6|3.6/2|V1.0/100");
    }
}

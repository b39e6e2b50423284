package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.check.AppUtils;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence rules: the key's form, and what a validation reply says for this device. */
@RunWith(RobolectricTestRunner.class)
public class LicenseRulesTest {

    @Test
    public void aKeyHasTheMasksLengthAKnownPrefixAndANonZeroType() {
        assertTrue(new BitrateFormatter("e201-0000-0000-0000-0000").isValid());
        assertTrue(new BitrateFormatter("e30a-0000-0000-0000-0000").isValid());
        assertFalse(new BitrateFormatter("e201-0000-0000-0000-000").isValid());
        assertFalse(new BitrateFormatter("e201-0000-0000-0000-00000").isValid());
        assertFalse(new BitrateFormatter("e401-0000-0000-0000-0000").isValid());
        assertFalse(new BitrateFormatter("e200-0000-0000-0000-0000").isValid());
        assertFalse(new BitrateFormatter("").isValid());
        assertEquals("3646", new BitrateFormatter("e201-0000-0000-0000-0000").getCode());
        assertEquals("3848", new BitrateFormatter("e30a-0000-0000-0000-0000").getCode());
    }

    @Test
    public void aValidationReplyIsForThisDeviceForAnotherOrAnInvalidKey() {
        ArrayList<String> ids = new ArrayList<>(Collections.singletonList("AB12"));
        String valid = "{\"code\":\"key_valid\",\"message\":\"\",\"status\":\"active\",\"product_id\":3646,"
                + "\"activation_count\":1,\"activations\":[{\"instance\":\"%s\",\"platform\":\"WEAROS\"}]}";
        assertEquals(0, AppUtils.parseValidateResponse(String.format(valid, "AB12"), "AB12", "3646", ids));
        assertEquals(2, AppUtils.parseValidateResponse(String.format(valid, "CD34"), "AB12", "3646", ids));
        assertEquals(3, AppUtils.parseValidateResponse("{\"code\":\"invalid_key\",\"message\":\"\"}", "AB12", "3646", ids));
    }
}

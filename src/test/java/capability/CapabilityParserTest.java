package capability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapabilityParserTest {
    private static final CapabilityParser PARSER = CapabilityParser.INSTANCE;
    private static final String CONSOLE_XML = "<feature-capability version=\"2.4\">\n\t<rc>"
            + "<codecs><codec>H264</codec><codec>VP8</codec></codecs>"
            + "<streaming supported=\"true\"><image-support><resolution level=\"0x03\"/></image-support></streaming>"
            + "<uninstall supported=\"TRUE\"/></rc></feature-capability>";

    @Test
    public void consoleCapabilityGivesFirstCodecAndUninstall() {
        PARSER.parse(CONSOLE_XML);
        assertEquals("H264", PARSER.getCodec());
        assertTrue(PARSER.isUninstallSupported());

        // A later capability with an empty codecs block falls back to VP8.
        PARSER.parse("<feature-capability><rc><codecs></codecs><uninstall supported=\"no\"/></rc></feature-capability>");
        assertEquals("VP8", PARSER.getCodec());
        assertFalse(PARSER.isUninstallSupported());
    }

    @Test
    public void malformedCapabilityIsLoggedAndKeepsWhatWasRead() {
        PARSER.parse(CONSOLE_XML);

        // Another root element is refused as a whole.
        PARSER.parse("<capabilities><rc><uninstall supported=\"false\"/><codecs><codec>VP8</codec></codecs></rc></capabilities>");
        assertEquals("H264", PARSER.getCodec());
        assertTrue(PARSER.isUninstallSupported());

        // Cut off inside the codecs block: the tags before it stand, the codec falls back to VP8.
        PARSER.parse("<feature-capability><rc><uninstall supported=\"false\"/><codecs><codec>H264");
        assertEquals("VP8", PARSER.getCodec());
        assertFalse(PARSER.isUninstallSupported());
    }

    @Test
    public void levelWithoutValueIsSkippedAndParsingGoesOn() {
        PARSER.parse("<feature-capability><rc><uninstall supported=\"false\"/></rc></feature-capability>");

        PARSER.parse("<feature-capability><rc><streaming supported=\"true\"><image-support><resize/><resolution/>"
                + "</image-support></streaming><uninstall supported=\"true\"/></rc></feature-capability>");
        assertTrue(PARSER.isUninstallSupported());
    }
}

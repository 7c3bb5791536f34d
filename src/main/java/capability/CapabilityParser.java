/*
 * Parses a feature-capability XML document with a pull parser and keeps the results in static
 * fields read through the single INSTANCE. parse strips non-printable characters, checks the root
 * tag and hands each rc element to parseCapabilities, which dispatches by tag: streaming to
 * parseStreamingSupported then parseStreamingBlock (and from there the image-support levels),
 * codecs to parseCodecs, and uninstall, touch and navigation-keys through parseOtherTag. Each
 * sub-parser advances the shared parser and stops on its own closing tag so the caller's next()
 * steps past it. Values persist between parse calls; only codec is reset, and only when a codecs
 * block is read.
 */
package capability;

import kotlin.Unit;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.logging.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Singleton that parses the feature capability XML and keeps the parsed values.
 */
public final class CapabilityParser {
    /**
     * Current codec name; starts as VP8 and is replaced only by parseCodecs, which falls back to
     * VP8 when the block lists no codec.
     */
    private static String codec;
    public static final CapabilityParser INSTANCE = new CapabilityParser();
    /**
     * Both levels start at 6 and keep their previous value when the level attribute is missing or
     * not a number.
     */
    private static int resizeLevel;
    private static int resolutionLevel;
    /**
     * These flags are false until the matching tag is parsed; a tag whose supported attribute is
     * missing sets its flag back to false.
     */
    private static boolean streamingSupported;
    private static boolean navigationKeysSupported;
    private static boolean touchSupported;
    private static boolean uninstallSupported;

    private CapabilityParser() {
    }

    static {
        codec = "VP8";
        resolutionLevel = 6;
        resizeLevel = 6;
    }

    /**
     * Compares case-insensitively; getName returns null on events that carry no name, such as
     * text, so those give false instead of a match.
     */
    private final boolean isCodecTag(XmlPullParser parser) {
        String name = parser.getName();
        return name != null ? StringsKt.equals(name, "codec", true) : false;
    }

    private final boolean isCodecsTag(XmlPullParser parser) {
        String name = parser.getName();
        return name != null ? StringsKt.equals(name, "codecs", true) : false;
    }

    /**
     * Walks every event after the rc start tag and dispatches on each start tag by name;
     * sub-parsers move the same parser forward, so this loop resumes from wherever they stopped.
     */
    private final void parseCapabilities(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.nextTag();
        // The loop ends only at END_DOCUMENT (1), not at the closing rc tag, so any tags after rc
        // in the document are dispatched here as well.
        while (eventType != 1) {
            // 2 is START_TAG; end tags and text at this level are skipped.
            if (eventType == 2) {
                String tag = parser.getName();
                // The supported attribute must be read first, while the parser still sits on the
                // streaming start tag; parseStreamingBlock then moves past it to the closing
                // streaming tag.
                if (StringsKt.equals(tag, "streaming", true)) {
                    parseStreamingSupported(parser);
                    parseStreamingBlock(parser);
                } else if (StringsKt.equals(tag, "codecs", true)) {
                    parseCodecs(parser);
                } else {
                    Intrinsics.checkNotNull(tag);
                    parseOtherTag(parser, tag);
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Reads the codecs block; the first listed codec becomes the current one.
     */
    private final void parseCodecs(XmlPullParser parser) {
        try {
            int type = parser.nextTag();
            // Reset before reading so an empty codecs block leaves the default rather than a codec
            // from an earlier parse.
            codec = "VP8";
            List codecs = new ArrayList();
            boolean inCodec = false;
            boolean endOfParsing = false;
            // Event codes: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT.
            while (type != 1 && !endOfParsing) {
                if (type == 2) {
                    // inCodec is true only while the parser is between a codec start tag and its
                    // end, so text elsewhere in the block is not collected.
                    inCodec = isCodecTag(parser);
                } else if (type == 3) {
                    inCodec = isCodecTag(parser);
                    if (isCodecsTag(parser)) {
                        // Example: <codecs><codec>VP9</codec><codec>VP8</codec></codecs> collects
                        // [VP9, VP8] and sets codec to VP9; with no codec children the list is
                        // empty and codec stays VP8.
                        if (!codecs.isEmpty()) {
                            codec = (String) codecs.get(0);
                        }
                        endOfParsing = true;
                    }
                } else if (type != 4) {
                    Logger.logDebug("Ignoring unknown event type " + type);
                } else if (inCodec) {
                    String text = parser.getText();
                    Intrinsics.checkNotNullExpressionValue(text, "getText(...)");
                    codecs.add(text);
                }
                // Stays on the closing tag, so the caller's loop reads the tag after it.
                if (!endOfParsing) {
                    type = parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            Logger.logException(e);
            Logger.logInfo(e.getMessage());
        } catch (IOException e2) {
            Logger.logException(e2);
            Logger.logInfo(e2.getMessage());
        }
    }

    /**
     * Reads the authorized resize level
     * @param myParser parser of the XML containing the information
     */
    private final void parseResizeLevel(XmlPullParser myParser) {
        try {
            // Integer.decode accepts decimal, hex and octal forms, so "8" gives 8 and "0x0A" gives
            // 10; a missing attribute makes decode throw NullPointerException and a non-numeric
            // one NumberFormatException, both leaving the old value.
            resizeLevel = Integer.decode(myParser.getAttributeValue(null, "level")).intValue();
        } catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
            Logger.logDebug("Invalid Resize level");
        }
    }

    /**
     * Reads the resolution level
     * @param myParser parser of the XML containing the information
     */
    private final void parseResolutionLevel(XmlPullParser myParser) {
        try {
            // Same parsing and fallback as parseResizeLevel, applied to the resolution element's
            // level attribute.
            resolutionLevel = Integer.decode(myParser.getAttributeValue(null, "level")).intValue();
        } catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
            Logger.logDebug("Invalid Resolution level");
        }
    }

    /**
     * Reads the image support block
     * @param myParser parser of the XML containing the information
     */
    private final void parseImageSupportBlock(XmlPullParser myParser) {
        // Set once the closing image-support tag is seen; the loop then stops without calling
        // next, leaving the parser on that end tag for the caller.
        boolean millenniumEnded = false;
        try {
            int event = myParser.nextTag();
            while (event != 1 && !millenniumEnded) {
                if (event == 2) {
                    // resolution and resize are matched case-insensitively at their start tags,
                    // where their attributes are readable; other child tags are passed over.
                    if (myParser.getName() == null || !StringsKt.equals(myParser.getName(), "resolution", true)) {
                        if (myParser.getName() != null && StringsKt.equals(myParser.getName(), "resize", true)) {
                            parseResizeLevel(myParser);
                        }
                    } else {
                        parseResolutionLevel(myParser);
                    }
                }
                if (event == 3 && myParser.getName() != null && StringsKt.equals(myParser.getName(), "image-support", true)) {
                    millenniumEnded = true;
                }
                // Not advancing after the end tag keeps the enclosing streaming loop from skipping
                // the event that follows image-support.
                if (!millenniumEnded) {
                    event = myParser.next();
                }
            }
        } catch (XmlPullParserException e) {
            Logger.logException(e);
            Logger.logInfo(e.getMessage());
        } catch (IOException e2) {
            Logger.logException(e2);
            Logger.logInfo(e2.getMessage());
        }
    }

    /**
     * Reads whether the navigation keys are supported
     * @param myParser parser of the XML containing the information
     */

    private final void parseNavigationKeys(XmlPullParser myParser) {
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case; "yes", "1" or a
            // missing attribute yield false.
            navigationKeysSupported = Boolean.parseBoolean(myParser.getAttributeValue(null, "supported"));
        } catch (IndexOutOfBoundsException e) {
            Logger.logDebug("Invalid supported value for Navigation Keys");
        }
    }

    /**
     * Reads the streaming block
     * @param myParser parser of the XML containing the information
     */

    private final void parseStreamingBlock(XmlPullParser myParser) {
        boolean millenniumEnded = false;
        try {
            int event = myParser.nextTag();
            while (event != 1 && !millenniumEnded) {
                // An image-support child is read in full by parseImageSupportBlock, which returns
                // on its closing tag; this loop's next() then moves past it.
                if (event == 2 && myParser.getName() != null && StringsKt.equals(myParser.getName(), "image-support", true)) {
                    parseImageSupportBlock(myParser);
                }
                // Stopping on the closing streaming tag without advancing lets parseCapabilities
                // read the next sibling with its own next().
                if (event == 3 && myParser.getName() != null && StringsKt.equals(myParser.getName(), "streaming", true)) {
                    millenniumEnded = true;
                }
                if (!millenniumEnded) {
                    event = myParser.next();
                }
            }
        } catch (XmlPullParserException e) {
            Logger.logException(e);
            Logger.logInfo(e.getMessage());
        } catch (IOException e2) {
            Logger.logException(e2);
            Logger.logInfo(e2.getMessage());
        }
    }

    /**
     * Reads whether streaming is supported
     * @param myParser parser of the XML containing the information
     */
    private final void parseStreamingSupported(XmlPullParser myParser) {
        try {
            // Read from the streaming start tag itself; a missing or non-"true" attribute sets
            // streamingSupported to false.
            streamingSupported = Boolean.parseBoolean(myParser.getAttributeValue(null, "supported"));
        } catch (IndexOutOfBoundsException e) {
            Logger.logDebug("Invalid supported value for Streaming");
        }
    }

    /**
     * Reads the other generic capabilities
     */
    private final void parseOtherTag(XmlPullParser myParser, String tag) {
        // Tag names are compared case-insensitively; any tag other than these three is ignored.
        if (StringsKt.equals(tag, "uninstall", true)) {
            parseUninstallSupported(myParser);
        } else if (StringsKt.equals(tag, "touch", true)) {
            parseTouchSupported(myParser);
        } else if (StringsKt.equals(tag, "navigation-keys", true)) {
            parseNavigationKeys(myParser);
        }
    }

    /**
     * Reads whether touch is supported
     */
    private final void parseTouchSupported(XmlPullParser myParser) {
        try {
            // Same rule as the other flags: only a supported value of "true", in any case, enables
            // touch.
            touchSupported = Boolean.parseBoolean(myParser.getAttributeValue(null, "supported"));
        } catch (IndexOutOfBoundsException e) {
            Logger.logDebug("Invalid supported value for Touch");
        }
    }

    /**
     * Reads whether uninstall is supported
     */
    private final void parseUninstallSupported(XmlPullParser myParser) {
        try {
            // A missing or non-"true" supported attribute turns uninstall support off, even if an
            // earlier parse turned it on.
            uninstallSupported = Boolean.parseBoolean(myParser.getAttributeValue(null, "supported"));
        } catch (IndexOutOfBoundsException e) {
            Logger.logDebug("Invalid supported value for uninstall");
        }
    }

    /**
     * Parses the feature capability XML
     */
    public final void parse(String xml) {
        Intrinsics.checkNotNullParameter(xml, "xml");
        // Removes every character outside the printable ASCII range space to tilde, including line
        // breaks, tabs and non-ASCII letters, so "<rc>\n<touch/>" becomes "<rc><touch/>" before
        // parsing.
        Regex regex = new Regex("[^\\x20-\\x7e]");
        xml = regex.replace(xml, "");
        try {
            StringReader stream = new StringReader(xml);
            Closeable closeable = stream;
            try {
                StringReader it = (StringReader) closeable;
                XmlPullParserFactory Factory = XmlPullParserFactory.newInstance();
                // Namespace awareness makes getName return local names, so prefixed tags still
                // match the plain names compared below.
                Factory.setNamespaceAware(true);
                XmlPullParser parser = Factory.newPullParser();
                parser.setInput(it);
                int event = parser.nextTag();
                // The first tag must be a feature-capability start tag; otherwise require throws,
                // the exception is logged below and no field changes.
                parser.require(2, null, "feature-capability");
                while (event != 1) {
                    if (event == 2) {
                        String tagName = parser.getName();
                        // Only rc elements are handed on; because parseCapabilities runs to the
                        // end of the document, this loop normally ends right after that call.
                        if (StringsKt.equals(tagName, "rc", true)) {
                            CapabilityParser.INSTANCE.parseCapabilities(parser);
                        }
                    }
                    event = parser.next();
                }
                Unit unit = Unit.INSTANCE;
            } catch (Throwable error) {
                // Close the reader, keeping the original failure, then rethrow it
                CloseableKt.closeFinally(closeable, error);
                throw error;
            }
            CloseableKt.closeFinally(closeable, null);
        } catch (IOException e4) {
            Logger.logException(e4);
        } catch (XmlPullParserException e5) {
            Logger.logException(e5);
        }
    }

    /**
     * Returns VP8 until a codecs block with at least one codec entry has been parsed.
     */
    public final String getCodec() {
        return codec;
    }

    /**
     * False until an uninstall tag with supported="true" has been parsed.
     */
    public final boolean isUninstallSupported() {
        return uninstallSupported;
    }
}

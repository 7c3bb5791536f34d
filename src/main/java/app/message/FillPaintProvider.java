/*
 * Supplies a payload, message id 50, describing a filled rectangle: four double bounds, an ARGB
 * color, two one-byte settings and an int count, read back to back in that fixed order.
 * createPaint turns the decoded color into an Android Paint, and rescale hands the bounds together
 * with the decoded count to RectBounds.rescale, which uses the count as the display id for its
 * screen ratios. createBody and createResponse return null.
 */
package app.message;

import android.graphics.Paint;

import app.bearer.BearerResponseMessage;
import protocol.MessageBody;
import protocol.MessagePayload;
import protocol.MessageType;
import app.message.IntValue;
import app.message.UInt8Value;
import app.display.EncodingSize;

import java.text.ParseException;

public final class FillPaintProvider extends MessageType {

    @Override
    public final MessagePayload createPayload() {
        return new FillPaintData();
    }

    @Override
    public final MessageBody createBody() {
        return null;
    }

    @Override
    public final BearerResponseMessage createResponse(final MessageBody messageBody) {
        return null;
    }

    public static final class FillPaintData extends MessagePayload implements HasSize {

        private RectBounds bounds = new RectBounds();
        private ArgbColor color = new ArgbColor();
        private UInt8Value mode = new UInt8Value();
        private UInt8Value extra = new UInt8Value();
        /**
         * Read last in decode; size() returns it and rescale passes it on as the display id.
         */
        private IntValue count = new IntValue();

        public FillPaintData() {
            super();
            messageId = 50;
        }

        public byte getExtra() {
            return extra.getValue();
        }

        public Paint createPaint() {
            Paint paint = new Paint();
            // Each channel is masked with 0xff so a byte such as (byte) 200, which Java holds as
            // -56, reaches setARGB as 200; no style is set, so the Paint keeps Android's default
            // FILL style.
            paint.setARGB(color.alpha.getValue().byteValue() & 0xff, color.red.getValue().byteValue() & 0xff,
                    color.green.getValue().byteValue() & 0xff, color.blue.getValue().byteValue() & 0xff);
            return paint;
        }

        public byte getMode() {
            return mode.getValue();
        }

        @Override
        public int size() {
            return count.getValue();
        }

        // Only a zeroed buffer of the encoded length is produced.
        @Override
        protected byte[] encode() {
            // The sum covers the same eleven fields decode reads, so the length equals the bytes a
            // full decode consumes.
            return new byte
                    [bounds.left.getSize() +
                    bounds.top.getSize() +
                    bounds.right.getSize() +
                    bounds.bottom.getSize() +
                    mode.getSize() +
                    extra.getSize() +
                    color.alpha.getSize() +
                    color.blue.getSize() +
                    color.red.getSize() +
                    color.green.getSize() +
                    count.getSize()
                    ];
        }

        @Override
        protected void decode(final byte[] data) throws ParseException {
            // Null data leaves every field as it was; otherwise each field parses at an offset
            // equal to the summed sizes of the fields before it, advanced by the compound
            // assignment inside each argument list, so with 8-byte bounds alpha would start at
            // offset 32.
            if (data != null) {
                int index;
                bounds.left.parse(data, index = 0, bounds.left.getSize());
                bounds.top.parse(data, index += bounds.left.getSize(), bounds.top.getSize());
                bounds.right.parse(data, index += bounds.top.getSize(), bounds.right.getSize());
                bounds.bottom.parse(data, index += bounds.right.getSize(), bounds.bottom.getSize());
                color.alpha.parse(data, index += bounds.bottom.getSize(), color.alpha.getSize());
                color.red.parse(data, index += color.alpha.getSize(), color.red.getSize());
                color.green.parse(data, index += color.red.getSize(), color.green.getSize());
                color.blue.parse(data, index += color.green.getSize(), color.blue.getSize());
                mode.parse(data, index += color.blue.getSize(), mode.getSize());
                extra.parse(data, index += mode.getSize(), extra.getSize());
                count.parse(data, index += extra.getSize(), count.getSize());
            }
        }

        public RectBounds rescale(EncodingSize screenSize, int statusBarHeight) {
            // Passes the decoded count as the display id, so decode must run first for the ratios
            // to come from the intended display.
            return bounds.rescale(size(), screenSize, statusBarHeight);
        }

    }
}

/*
 * Supplies a payload, message id 49, for an outlined rectangle: bounds, an ARGB color, three
 * one-byte settings and an int count, decoded back to back in that order. createPaint always
 * produces a STROKE paint whose width is the decoded stroke width, whatever the style code, which
 * callers read through getStyleCode. rescale hands the bounds and the count, as display id, to
 * RectBounds.rescale. createBody and createResponse return null.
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

public final class StrokePaintProvider extends MessageType {

    @Override
    public final MessagePayload createPayload() {
        return new StrokePaintData();
    }

    @Override
    public final MessageBody createBody() {
        return null;
    }

    @Override
    public final BearerResponseMessage createResponse(final MessageBody messageBody) {
        return null;
    }

    public static final class StrokePaintData extends MessagePayload implements HasSize {

        private RectBounds bounds = new RectBounds();
        private ArgbColor color = new ArgbColor();
        private UInt8Value mode = new UInt8Value();
        private UInt8Value strokeWidth = new UInt8Value();
        private UInt8Value styleCode = new UInt8Value();
        /**
         * Read last in decode; size() returns it and rescale passes it as the display id.
         */
        private IntValue count = new IntValue();

        public StrokePaintData() {
            super();
            messageId = 49;
        }

        public byte getStyleCode() {
            return styleCode.getValue();
        }

        public Paint createPaint() {
            Paint paint = new Paint();
            // Each channel is masked with 0xff so bytes above 127, negative as Java bytes, reach
            // setARGB as 128 to 255.
            paint.setARGB(color.alpha.getValue().byteValue() & 0xff, color.red.getValue().byteValue() & 0xff,
                    color.green.getValue().byteValue() & 0xff, color.blue.getValue().byteValue() & 0xff);
            // The style code does not choose the style here; every paint strokes with the decoded
            // width.
            paint.setStrokeWidth(strokeWidth.getValue().intValue());
            paint.setStyle(Paint.Style.STROKE);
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
            // Twelve sizes are summed, matching the twelve fields decode reads.
            var data = new byte[
                    bounds.left.getSize() +
                    bounds.top.getSize() +
                    bounds.right.getSize() +
                    bounds.bottom.getSize() +
                    mode.getSize() +
                    strokeWidth.getSize() +
                    styleCode.getSize() +
                    color.alpha.getSize() +
                    color.blue.getSize() +
                    color.red.getSize() +
                    color.green.getSize() +
                    count.getSize()
                    ];
            return data;
        }

        @Override
        protected void decode(final byte[] data) throws ParseException {
            // Null data leaves all fields as they were; otherwise offsets accumulate in index, so
            // the count starts after the bounds, the four color bytes and the three setting bytes.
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
                strokeWidth.parse(data, index += mode.getSize(), strokeWidth.getSize());
                styleCode.parse(data, index += strokeWidth.getSize(), styleCode.getSize());
                count.parse(data, index += styleCode.getSize(), count.getSize());
            }
        }

        public RectBounds rescale(EncodingSize screenSize, int statusBarHeight) {
            // Passes the decoded count as the display id, so decode must run first for the ratios
            // to match the intended display.
            return bounds.rescale(size(), screenSize, statusBarHeight);
        }
    }
}

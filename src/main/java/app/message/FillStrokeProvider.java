/*
 * Supplies a payload, message id 47, describing a rectangle to fill, stroke or both: bounds, an
 * ARGB color, four one-byte settings, two double scale factors and an int index, decoded back to
 * back in that order. createPaint builds an Android Paint whose style and stroke width depend on
 * the decoded style code. rescale passes the bounds with the decoded index, as display id, to
 * RectBounds.rescale, and getters expose mode, padding and the scales to callers. createBody and
 * createResponse return null.
 */
package app.message;

import android.graphics.Paint;

import app.bearer.BearerResponseMessage;
import protocol.MessageBody;
import protocol.MessagePayload;
import protocol.MessageType;
import app.message.DoubleValue;
import app.message.IntValue;
import app.message.UInt8Value;
import app.display.EncodingSize;

import java.text.ParseException;

public final class FillStrokeProvider extends MessageType {

    @Override
    public final MessagePayload createPayload() {
        return new FillStrokeData();
    }

    @Override
    public final MessageBody createBody() {
        return null;
    }

    @Override
    public final BearerResponseMessage createResponse(final MessageBody messageBody) {
        return null;
    }

    public static final class FillStrokeData extends MessagePayload implements HasSize {

        private RectBounds bounds = new RectBounds();
        private ArgbColor color = new ArgbColor();
        private UInt8Value mode = new UInt8Value();
        private UInt8Value strokeWidth = new UInt8Value();
        private UInt8Value styleCode = new UInt8Value();
        private UInt8Value padding = new UInt8Value();
        private DoubleValue scaleX = new DoubleValue();
        private DoubleValue scaleY = new DoubleValue();
        /**
         * Read last in decode; size() returns it and rescale passes it as the display id.
         */
        private IntValue index = new IntValue();

        public FillStrokeData() {
            super();
            messageId = 47;
        }

        public int getPadding() {
            return padding.getValue().intValue();
        }

        public byte getMode() {
            return mode.getValue();
        }

        public Paint createPaint() {
            Paint paint = new Paint();
            // Each channel is masked with 0xff so bytes above 127, negative as Java bytes, reach
            // setARGB as 128 to 255.
            paint.setARGB(color.alpha.getValue().byteValue() & 0xff, color.red.getValue().byteValue() & 0xff,
                    color.green.getValue().byteValue() & 0xff, color.blue.getValue().byteValue() & 0xff);
            // 1 = stroke, 3 = fill and stroke, 2 = fill; only stroking styles get a stroke width
            if (styleCode.getValue().byteValue() == (byte) 0x1) {
                paint.setStyle(Paint.Style.STROKE);
            } else if (styleCode.getValue().byteValue() == (byte) 0x3) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else if (styleCode.getValue().byteValue() == (byte) 0x2) {
                paint.setStyle(Paint.Style.FILL);
                // FILL returns early, so the stroke width stays at the Paint default.
                return paint;
            } else {
                // Any other code, including 0, keeps the default style and stroke width.
                return paint;
            }
            // Reached only for style codes 1 and 3, the two styles that draw an outline.
            paint.setStrokeWidth(strokeWidth.getValue().intValue());
            return paint;
        }

        public double getScaleX() {
            return scaleX.getValue();
        }

        public double getScaleY() {
            return scaleY.getValue();
        }

        @Override
        public int size() {
            return index.getValue();
        }

        // Only a zeroed buffer of the encoded length is produced.
        @Override
        protected byte[] encode() {
            // The sum covers the same fifteen fields decode reads, so the length equals the bytes
            // a full decode consumes.
            return new byte
                    [bounds.left.getSize() +
                    bounds.top.getSize() +
                    bounds.right.getSize() +
                    bounds.bottom.getSize() +
                    mode.getSize() +
                    strokeWidth.getSize() +
                    styleCode.getSize() +
                    padding.getSize() +
                    scaleX.getSize() +
                    scaleY.getSize() +
                    color.alpha.getSize() +
                    color.blue.getSize() +
                    color.green.getSize() +
                    color.red.getSize() +
                    index.getSize()
                    ];
        }

        @Override
        protected void decode(final byte[] data) throws ParseException {
            // The local index holds the running offset and shadows the field of the same name,
            // which is why the last parse writes to this.index while the local supplies its
            // offset. Null data leaves all fields unchanged, and inserting or reordering a field
            // shifts every later offset.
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
                padding.parse(data, index += styleCode.getSize(), padding.getSize());
                scaleX.parse(data, index += padding.getSize(), scaleX.getSize());
                scaleY.parse(data, index += scaleX.getSize(), scaleY.getSize());
                this.index.parse(data, index += scaleY.getSize(), this.index.getSize());
            }
        }

        public RectBounds rescale(EncodingSize screenSize, int statusBarHeight) {
            // Passes the decoded index as the display id, so decode must run first for the ratios
            // to match the intended display.
            return bounds.rescale(size(), screenSize, statusBarHeight);
        }

    }
}

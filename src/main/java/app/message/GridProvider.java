/*
 * Supplies a payload, message id 53, holding two grid corners, two offsets and a zoom value in one
 * shared GridCells object. decode reads the seven fields in sequence and logs, rather than throws,
 * any failure, and encode writes them back in the same order. getStartPoint and getEndPoint divide
 * a corner by the screen ratios selected by the zoom value, and getLength reports that same zoom
 * value. createBody and createResponse return null.
 */
package app.message;

import android.graphics.Point;

import app.bearer.BearerResponseMessage;
import protocol.MessageBody;
import protocol.MessagePayload;
import protocol.MessageType;
import app.message.IntValue;
import app.message.MessageParamList;
import app.display.EncodingSize;
import app.logging.Logger;

public class GridProvider extends MessageType {

    @Override
    public MessagePayload createPayload() {
        return new GridData();
    }

    @Override
    public MessageBody createBody() {
        return null;
    }

    @Override
    public BearerResponseMessage createResponse(MessageBody messageBody) {
        return null;
    }

    /**
     * Public mutable holder; getCells returns the live instance, so changes made through it are
     * what encode later writes.
     */
    public static class GridCells {
        public MessageParamList leftX = new MessageParamList();
        public MessageParamList rightX = new MessageParamList();
        public MessageParamList topY = new MessageParamList();
        public MessageParamList bottomY = new MessageParamList();
        public MessageParamList offsetX = new MessageParamList();
        public MessageParamList offsetY = new MessageParamList();
        /**
         * Serves both as the display id for the ratios in toGridPoint and as the value getLength
         * returns.
         */
        public IntValue zoom = new IntValue();

        public int getLeftX() {
            return leftX.getValue().intValue();
        }

        public int getRightX() {
            return rightX.getValue().intValue();
        }

        public int getTopY() {
            return topY.getValue().intValue();
        }

        public int getBottomY() {
            return bottomY.getValue().intValue();
        }
    }

    public static final class GridData extends MessagePayload implements LengthProvider {

        private GridCells cells;

        public GridData() {
            super();
            cells = new GridCells();
            messageId = 53;
        }

        /**
         * Divides each coordinate by the ratio for the zoom value and truncates toward zero with
         * the int cast; e.g. x = 300 with a width ratio of 1.5 gives 200, and x = 301 also gives
         * 200.
         */
        private Point toGridPoint(int x, int y, EncodingSize screenSize) {
            int x1 = (int) (x / screenSize.widthRatio(cells.zoom.getValue()));
            int y1 = (int) (y / screenSize.heightRatio(cells.zoom.getValue()));
            return new Point(x1, y1);
        }

        /**
         * The start point comes from the right and bottom values, and the end point below from the
         * left and top values.
         */
        public Point getStartPoint(final EncodingSize screenSize) {
            return toGridPoint(cells.getRightX(), cells.getBottomY(), screenSize);
        }

        public Point getEndPoint(final EncodingSize screenSize) {
            return toGridPoint(cells.getLeftX(), cells.getTopY(), screenSize);
        }

        @Override
        public int getLength() {
            return cells.zoom.getValue();
        }

        @Override
        protected byte[] encode() {
            // Each field is copied at an offset equal to the sizes of all fields before it,
            // matching the order decode reads; each toBytes result must hold at least that field's
            // getSize bytes for arraycopy to succeed.
            var data = new byte[
                    cells.leftX.getSize() +
                    cells.rightX.getSize() +
                    cells.topY.getSize() +
                    cells.bottomY.getSize() +
                    cells.offsetX.getSize() +
                    cells.offsetY.getSize() +
                    cells.zoom.getSize()
                    ];
            System.arraycopy(cells.leftX.toBytes(), 0, data, 0, cells.leftX.getSize());
            System.arraycopy(cells.rightX.toBytes(), 0, data, cells.leftX.getSize(), cells.rightX.getSize());
            System.arraycopy(cells.topY.toBytes(), 0, data, cells.leftX.getSize() + cells.rightX.getSize(), cells.topY.getSize());
            System.arraycopy(cells.bottomY.toBytes(), 0, data, cells.leftX.getSize() + cells.rightX.getSize() + cells.topY.getSize(), cells.bottomY.getSize());
            System.arraycopy(cells.offsetX.toBytes(), 0, data, cells.leftX.getSize() + cells.rightX.getSize() + cells.topY.getSize() + cells.bottomY.getSize(), cells.offsetX.getSize());
            System.arraycopy(cells.offsetY.toBytes(), 0, data, cells.leftX.getSize() + cells.rightX.getSize() + cells.topY.getSize() + cells.bottomY.getSize() + cells.offsetX.getSize(), cells.offsetY.getSize());
            System.arraycopy(cells.zoom.toBytes(), 0, data, cells.leftX.getSize() + cells.rightX.getSize() + cells.topY.getSize() + cells.bottomY.getSize() + cells.offsetX.getSize() + cells.offsetY.getSize(), cells.zoom.getSize());
            return data;
        }

        @Override
        protected void decode(final byte[] data) {
            if (data != null) {
                // Any exception is logged and swallowed, so fields parsed before the failing one
                // keep their new values and later fields keep their previous ones; null data
                // changes nothing.
                try {
                    int index = 0;
                    cells.leftX.parse(data, index, cells.leftX.getSize());
                    cells.rightX.parse(data, index += cells.leftX.getSize(), cells.rightX.getSize());
                    cells.topY.parse(data, index += cells.rightX.getSize(), cells.topY.getSize());
                    cells.bottomY.parse(data, index += cells.topY.getSize(), cells.bottomY.getSize());
                    cells.offsetX.parse(data, index += cells.bottomY.getSize(), cells.offsetX.getSize());
                    cells.offsetY.parse(data, index += cells.offsetX.getSize(), cells.offsetY.getSize());
                    cells.zoom.parse(data, index += cells.offsetY.getSize(), cells.zoom.getSize());
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

        public GridCells getCells() {
            return cells;
        }

    }

}

package app.wire;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    /**
     * DISCONNECT (16): the device ends the file-manager session.
     */
    public static final class ServiceRecord extends FileMessage {
        public ServiceRecord() {
            super((byte) 16);
        }
    }
}

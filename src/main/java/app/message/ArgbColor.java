/*
 * Groups four one-byte color channels that the paint payloads decode in alpha, red, green, blue
 * order.
 */
package app.message;

import app.message.UInt8Value;

public final class ArgbColor {
    public UInt8Value alpha = new UInt8Value();
    public UInt8Value red = new UInt8Value();
    public UInt8Value green = new UInt8Value();
    public UInt8Value blue = new UInt8Value();
}

/*
 * Holds one int level; construction needs an AccessMarker argument within this package.
 */
package app.config2;

final class Config {
    int level;

    private Config() {
    }

    Config(AccessMarker marker) {
        this();
    }
}

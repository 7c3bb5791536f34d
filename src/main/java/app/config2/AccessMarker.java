package app.config2;

final class AccessMarker {
}

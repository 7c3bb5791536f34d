package app.errors;

/**
 * Something that holds resources until it is disposed.
 */
public interface OverlayController {

    void dispose();
}

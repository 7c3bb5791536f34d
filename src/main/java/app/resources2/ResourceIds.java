/*
 * Holds one integer constant, sessionBannerId, used as a resource identifier.
 */
package app.resources2;

public final class ResourceIds
{
    public static final int sessionBannerId = 2131362671;
}

package app.auth;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The consents stored for one session handle: the module that completed authentication first
 * (the primary id) and every module the user has consented to. Kept as JSON by SessionStore.
 */
public class HandleRegistry {

    public static final HandleRegistry DEFAULT = new HandleRegistry("", (short) 0);

    private static final Gson GSON = new Gson();

    private final String handle;
    private final short primaryId;
    private final List<Short> ids = new ArrayList<>();

    public HandleRegistry(String handle, short primaryId) {
        this.handle = handle;
        this.primaryId = primaryId;
    }

    public HandleRegistry parse(String json) {
        return GSON.fromJson(json, HandleRegistry.class);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public short getPrimaryId() {
        return primaryId;
    }

    public List<Short> getIds() {
        return ids;
    }

    public void addId(short id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    public void removeId(short id) {
        ids.remove(Short.valueOf(id));
    }

    @Override
    public String toString() {
        return "HandleRegistry(handle=" + handle + ", primaryId=" + primaryId + ", ids=" + ids + ")";
    }
}

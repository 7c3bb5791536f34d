package servers;

/**
 * A registration server that the user added on the agent screen: its name (shown in the server
 * selector) and its address.
 */
public class ServerItem {
    private final String name;
    private final String address;

    public ServerItem(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return name;
    }
}

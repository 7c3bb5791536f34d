package x2;

/**
 * Last device-admin state that EnterpriseAdmin reported: 0 while a request is pending, -1 when it
 * is to be read again after the admin was enabled or disabled.
 */
public class AdminStateHolder {
    private volatile int state = -1;

    public void notifyState(int state) {
        this.state = state;
    }

    public void refresh() {
        this.state = -1;
    }
}

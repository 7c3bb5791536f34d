/*
 * Empty view model that SessionFragment obtains per fragment through a ViewModelProvider.
 */
package app.remote.ui;

public final class SessionViewModel extends androidx.lifecycle.ViewModel {

}

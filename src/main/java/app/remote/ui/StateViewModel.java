/*
 * An empty ViewModel with no state or methods of its own.
 */
package app.remote.ui;

import androidx.lifecycle.ViewModel;

public final class StateViewModel extends ViewModel {
}

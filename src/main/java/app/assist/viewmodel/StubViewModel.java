/*
 * An empty view model that adds nothing to the ViewModel base class.
 */
package app.assist.viewmodel;

import androidx.lifecycle.ViewModel;

public final class StubViewModel extends ViewModel {
}

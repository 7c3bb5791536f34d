/*
 * A view model with no state or behaviour of its own.
 */
package app.assist.viewmodel;

import androidx.lifecycle.ViewModel;

public final class PlaceholderViewModel extends ViewModel {
}

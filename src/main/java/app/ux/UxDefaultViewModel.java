/*
 * A ViewModel with no fields or methods of its own.
 */
package app.ux;

import androidx.lifecycle.ViewModel;

public final class UxDefaultViewModel extends ViewModel {
}

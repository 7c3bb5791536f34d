/*
 * Lets a ViewModel act as a data-binding Observable by storing add and remove requests in a
 * PropertyChangeRegistry; the registry field is package-visible, so code in this package can
 * notify the stored callbacks.
 */
package app.net;

import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.ViewModel;

public class ObservableBase extends ViewModel implements Observable {
    PropertyChangeRegistry callbacks = new PropertyChangeRegistry();

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }
}

package app.net;

import androidx.databinding.i_2;
import androidx.databinding.q_2;
import androidx.lifecycle.L_2;

/**
 * Both overridden methods pass the callback straight on to the callbacks field.
 */
public class ObservableBase extends L_2 implements i_2 {
    q_2 callbacks = new q_2();

    @Override
    public void a(i_2.a_2 callback) {
        callbacks.b(callback);
    }

    @Override
    public void h(i_2.a_2 callback) {
        callbacks.m(callback);
    }
}

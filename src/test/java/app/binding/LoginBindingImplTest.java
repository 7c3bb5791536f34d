package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.R;
import androidx.appcompat.view.ContextThemeWrapper;

import app.assist.viewmodel.PinAuthViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The PIN screen's binding: the entered PIN reaches the view model and OK is enabled only for a
 * PIN of exactly four characters.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBindingImplTest {

    @Test
    public void okIsEnabledOnlyForAFourDigitPin() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(new ContextThemeWrapper(app, R.style.Theme_AppCompat_Light))
                .inflate(com.lanrilor.rm.agent.R.layout.fragment_pin_auth, null, false);
        LoginBindingImpl binding = new LoginBindingImpl(null, root);
        PinAuthViewModel viewModel = new PinAuthViewModel(app);
        binding.setViewModel(viewModel);
        binding.executePendingBindings();
        assertFalse(binding.saveButton.isEnabled());

        String[] pins = {"123", "1234", "", "0042"};
        boolean[] valid = {false, true, false, true};
        for (int i = 0; i < pins.length; i++) {
            binding.pinInput.setText(pins[i]);
            ShadowLooper.idleMainLooper();
            binding.executePendingBindings();
            assertEquals(pins[i], valid[i], binding.saveButton.isEnabled());
            assertEquals(pins[i], viewModel.getPin().get());
        }
        assertTrue(viewModel.getPinValid().get());
    }
}

/*
 * Data-binding helpers for a TextView: reading its text as a String, setting text only when it
 * really differs, and attaching one TextWatcher that fans each callback out to up to four optional
 * listeners. bindTextWatcher keeps at most one such watcher per view by tracking it under a tag
 * key and removing the one it replaces.
 */
package textbinding;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.ListenerUtil;

import resource.ResourceIds;

public class TextViewBinding
{

  public static String getTextString(TextView view)
  {
    return view.getText().toString();
  }

  /**
   * True when exactly one side is null or the characters differ; both null gives false. Example:
   * "ab" against "ab" gives false, "ab" against "abc" gives true on the length check alone.
   */
  private static boolean textDiffers(CharSequence first, CharSequence second)
  {
    boolean secondIsNull;
    boolean changed;
    boolean firstIsNull;
    secondIsNull = false;
    changed = true;
    if (first == null) {
      firstIsNull = true;
    } else {
      firstIsNull = false;
    }

    if (second == null) {
      secondIsNull = true;
    }
    boolean result = changed;
    if(firstIsNull == secondIsNull) {
      if (first == null) {
        result = false;
      }
      else {
        int length = first.length();
        if (length != second.length()) {
          return changed;
        }
        for (int index = 0; index < length; index++) {
          if (first.charAt(index) != second.charAt(index)) return changed;
        }
        return false;
      }
    }
    return result;
  }

  public static void setTextIfChanged(TextView view, final CharSequence text) {

    CharSequence current = view.getText();

    // Skips when the same object is passed again, or when null is set on a view whose text is
    // already empty.
    if (text != current && (text != null || current.length() != 0))
    {

      boolean isSpanned = text instanceof Spanned;
      boolean changed;

      // Spanned text goes through its own equals, plain text through the character-by-character
      // comparison.
      if (isSpanned) {
        changed = text.equals(current) ^ true;
      } else {
        changed = TextViewBinding.textDiffers(text, current);
      }
      if (changed) {

        view.setText(text);
      }
    }
  }

  public static void bindTextWatcher(TextView v, BeforeTextChangedListener TBC, OnTextChangedListener OTC, AfterTextChangedListener ATC, InverseBindingListener CL) {
    TextWatcher Watcher = null;
    if (TBC != null || ATC != null || OTC != null || CL != null) {
      Watcher = (new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable)
        {
          if (ATC != null) {
            ATC.afterTextChanged(editable);
          }

        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after)
        {
          if (TBC != null) {
            TBC.beforeTextChanged(text, start, count, after);
          }

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count)
        {
          if (OTC != null) {
            OTC.onTextChanged(text, start, before, count);
          }

          // The inverse-binding listener fires after the on-change listener, on every text change.
          if (CL != null) {
            CL.onChange();
          }

        }
      });
    }

    // trackListener stores the new watcher, or null, under the tag key and returns the one it
    // replaces, which is detached so rebinding never stacks watchers.
    TextWatcher oldValue = ListenerUtil.trackListener(v, Watcher, ResourceIds.LAYOUT_ID);

    if (oldValue != null) {
      v.removeTextChangedListener(oldValue);
    }

    if (Watcher != null) {
      v.addTextChangedListener(Watcher);
    }
  }

  public interface AfterTextChangedListener
  {

    void afterTextChanged(Editable editable);
  }

  public interface BeforeTextChangedListener
  {

    void beforeTextChanged(CharSequence text, int start, int count, int after);
  }


  public interface OnTextChangedListener
  {

    void onTextChanged(CharSequence text, int start, int before, int count);
  }

}

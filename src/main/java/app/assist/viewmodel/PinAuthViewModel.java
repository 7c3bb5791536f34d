/*
 * Drives the PIN authentication screen. A TextWatcher marks the PIN valid when the typed text is
 * exactly four characters long. getTncUrl picks a terms-and-conditions HTML file from the app
 * assets to suit the current locale. The locale is read again on each getTncUrl call, so a locale
 * change takes effect the next time the URL is requested.
 */
package app.assist.viewmodel;

import app.base.BaseViewModel;
import app.logging.Logger;
import util.locale.LocaleUtils;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.content.res.AssetManager;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Locale;

public final class PinAuthViewModel extends BaseViewModel {
   private final MutableLiveData<PinAuthViewDataModel> state = new MutableLiveData<>();
   private ObservableField<String> pin = new ObservableField("");
   private ObservableBoolean pinValid = new ObservableBoolean(false);
   private final TextWatcher pinWatcher = new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         Logger.logDebug("FragmentPinAuthViewModel", "pinWatcher.beforeTextChanged", "Event: beforeTextChanged");
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
         Logger.logDebug("FragmentPinAuthViewModel", "pinWatcher.onTextChanged", "Event: onTextChanged");
      }

      public void afterTextChanged(Editable s) {
         // Validity depends on length alone: any four characters count, and a null Editable counts
         // as invalid; the pin field is not updated here.
         PinAuthViewModel.this.getPinValid().set(s != null && s.length() == 4);
      }
   };

   public PinAuthViewModel(Application application) {
      super(application);
      Intrinsics.checkNotNullParameter(application, "application");
   }

   /**
    * zh-cn and zh-tw, matched case-insensitively against LocaleUtils, map to fixed names;
    * otherwise the language is lowercased and the country is used as returned, so en and US give
    * tnc_en_US.html.
    */
   private final String localizedTncFileName() {
      String fileName;
      if (kotlin.text.StringsKt.equals(LocaleUtils.getLanguageCountry(), "zh-cn", true)) {
         fileName = "tnc_zh_CN.html";
      } else if (kotlin.text.StringsKt.equals(LocaleUtils.getLanguageCountry(), "zh-tw", true)) {
         fileName = "tnc_zh_TW.html";
      } else {
         String language = Locale.getDefault().getLanguage();
         Intrinsics.checkNotNullExpressionValue(language, "getLanguage(...)");
         String lowerLanguage = language.toLowerCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(lowerLanguage, "toLowerCase(...)");
         fileName = "tnc_" + lowerLanguage + "_" + Locale.getDefault().getCountry() + ".html";
      }

      return fileName;
   }

   /**
    * A language-only name such as tnc_fr.html, used when no file exists for the language and
    * country together.
    */
   private final String fallbackTncFileName() {
      String language = Locale.getDefault().getLanguage();
      Intrinsics.checkNotNullExpressionValue(language, "getLanguage(...)");
      String lowerLanguage = language.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(lowerLanguage, "toLowerCase(...)");
      return "tnc_" + lowerLanguage + ".html";
   }

   public final LiveData<PinAuthViewDataModel> getState() {
      return (LiveData)this.state;
   }

   public final ObservableBoolean getPinValid() {
      return this.pinValid;
   }

   public final ObservableField<String> getPin() {
      return this.pin;
   }

   public final TextWatcher getPinWatcher() {
      return this.pinWatcher;
   }

   /**
    * Order of preference is the language-and-country file, then the language-only file, then
    * tnc.html; a candidate must equal an asset name exactly. If the asset manager is null,
    * tnc.html is returned without checking that it exists.
    */
   public final String getTncUrl() {
      try {
         AssetManager ams = this.getApplication().getAssets();
         String assetName = "tnc.html";
         if (ams != null) {
            String localizedTnc = null;
            // list("") returns only the names at the top level of the assets, so files in
            // subfolders are never matched.
            String[] assetNames = ams.list("");
            if (assetNames != null) {
               for (int index = 0; index < assetNames.length; index++) {
                  String name = assetNames[index];
                  if (name.compareTo(this.localizedTncFileName()) == 0) {
                     localizedTnc = name;
                     break;
                  }
               }
            }

            String availableTnc = null;
            String[] fallbackNames = ams.list("");
            if (fallbackNames != null) {
               for (int index = 0; index < fallbackNames.length; index++) {
                  String name = fallbackNames[index];
                  if (name.compareTo(this.fallbackTncFileName()) == 0) {
                     availableTnc = name;
                     break;
                  }
               }
            }

            if (localizedTnc == null) {
               assetName = availableTnc != null ? availableTnc : assetName;
            } else {
               assetName = localizedTnc;
            }
         }

         return "file:///android_asset/" + assetName;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions (AssetManager.list) without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

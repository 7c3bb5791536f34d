/*
 * Maps this module's layout resource ids to the binding objects that the Android data binding
 * runtime asks for. A static table turns each of 26 layout ids into a small code from 1 to 26.
 * getDataBinder switches on that code, checks the root view's tag against the expected
 * "layout/<name>_0" string, and constructs the matching binding class. getLayoutId does the
 * reverse, from tag string to layout id, and convertBrIdToString turns binding property ids into
 * their names. All tables are static, filled once when their class initializes, and only read
 * afterwards.
 */
package com.lanrilor.rm.agent;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.DetailBindingImpl;
import app.binding.CardItemBindingImpl;
import app.binding.TitleBindingImpl;
import app.binding.HelpBinding;
import app.binding.LoginBindingImpl;
import app.binding.TabsBindingImpl;
import app.binding.CardSettingsBindingImpl;
import app.binding.ItemHeaderBindingImpl;
import app.binding.ToolbarActionsBindingImpl;
import app.binding.ToolbarCompactBindingImpl;
import app.binding.ToolbarMiniBindingImpl;
import app.binding.CardHeaderBindingImpl;
import app.binding.ItemRowBindingImpl;
import app.binding.ScreenContentBindingImpl;
import app.binding.RcPermissionConsentBinding;
import app.binding.SessionLogsListItemBinding;
import app.binding.CurrentSessionLogsListItemBinding;
import app.binding.EnrollLogsListItemBinding;
import app.binding.ControlBarBinding;
import app.binding.PageListContentBinding;
import app.binding.DetailBarContentBinding;
import app.binding.MainTabsContentBinding;
import app.binding.FragmentInSessionChatBinding;
import app.binding.FragmentInSessionHomeBinding;
import app.binding.FragmentInSessionParticipantsBinding;
import app.binding.FragmentInSessionRemoteControlBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Sized for its 26 entries. Codes must stay above zero, because SparseIntArray.get returns 0 for
   * a missing key and getDataBinder treats 0 as "not one of this module's layouts".
   */
  private static final SparseIntArray layoutIdToCode = new SparseIntArray(26);

  static {
    // Each layout gets its own code in 1..26. Adding a layout takes three matching edits: a code
    // here, a case with the same number in getDataBinder, and its tag in InnerLayoutIdLookup.
    layoutIdToCode.put(R.layout.activity_ap_dialog, 1);
    layoutIdToCode.put(R.layout.current_session_logs_list_item, 2);
    layoutIdToCode.put(R.layout.enroll_logs_list_item, 3);
    layoutIdToCode.put(R.layout.floatella_layout, 4);
    layoutIdToCode.put(R.layout.fragment_about, 5);
    layoutIdToCode.put(R.layout.fragment_dialog, 6);
    layoutIdToCode.put(R.layout.fragment_in_session, 7);
    layoutIdToCode.put(R.layout.fragment_in_session_chat, 8);
    layoutIdToCode.put(R.layout.fragment_in_session_home, 9);
    layoutIdToCode.put(R.layout.fragment_in_session_participants, 10);
    layoutIdToCode.put(R.layout.fragment_in_session_remote_control, 11);
    layoutIdToCode.put(R.layout.fragment_logs, 12);
    layoutIdToCode.put(R.layout.fragment_main, 13);
    layoutIdToCode.put(R.layout.fragment_osl, 14);
    layoutIdToCode.put(R.layout.fragment_permission_consent, 15);
    layoutIdToCode.put(R.layout.fragment_pin_auth, 16);
    layoutIdToCode.put(R.layout.fragment_privacy, 17);
    layoutIdToCode.put(R.layout.fragment_troubleshoot, 18);
    layoutIdToCode.put(R.layout.in_session_home_fm_card, 19);
    layoutIdToCode.put(R.layout.in_session_home_rc_card, 20);
    layoutIdToCode.put(R.layout.in_session_home_rs_card, 21);
    layoutIdToCode.put(R.layout.in_session_home_unknown_card, 22);
    layoutIdToCode.put(R.layout.in_session_remotecontrol_display_card, 23);
    layoutIdToCode.put(R.layout.permission_list_item, 24);
    layoutIdToCode.put(R.layout.rc_permission_consent, 25);
    layoutIdToCode.put(R.layout.session_logs_list_item, 26);
  }

  /**
   * Returns the androidx base-adapters mapper as this mapper's only dependency, so the data
   * binding runtime consults it too for layouts and property ids this class does not know.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for one inflated root view, or returns null when layoutId is not in
   * layoutIdToCode.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0 here and skips straight to the null return below. Example:
    // R.layout.fragment_main yields 13.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts. A null tag fails with RuntimeException before any
      // case is chosen, so every case below can assume a non-null tag.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no default branch, but codes 1..26 all have cases, so a positive code always ends
      // in a return or a throw. Each case accepts only the tag ending in "_0". Any other tag
      // throws IllegalArgumentException with the received value.
      switch(localizedLayoutId) {
        // Code 1 accepts only the tag "layout/activity_ap_dialog_0" and returns a
        // ScreenContentBindingImpl for it.
        case  1: {
          if ("layout/activity_ap_dialog_0".equals(tag)) {
            return new ScreenContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ap_dialog is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/current_session_logs_list_item_0".equals(tag)) {
            return new CurrentSessionLogsListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for current_session_logs_list_item is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/enroll_logs_list_item_0".equals(tag)) {
            return new EnrollLogsListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for enroll_logs_list_item is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/floatella_layout_0".equals(tag)) {
            return new ControlBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for floatella_layout is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/fragment_about_0".equals(tag)) {
            return new PageListContentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/fragment_dialog_0".equals(tag)) {
            return new DetailBarContentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dialog is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/fragment_in_session_0".equals(tag)) {
            return new MainTabsContentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_in_session is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/fragment_in_session_chat_0".equals(tag)) {
            return new FragmentInSessionChatBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_in_session_chat is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/fragment_in_session_home_0".equals(tag)) {
            return new FragmentInSessionHomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_in_session_home is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_in_session_participants_0".equals(tag)) {
            return new FragmentInSessionParticipantsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_in_session_participants is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_in_session_remote_control_0".equals(tag)) {
            return new FragmentInSessionRemoteControlBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_in_session_remote_control is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_logs_0".equals(tag)) {
            return new TabsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_logs is invalid. Received: " + tag);
        }
        // Worked case: layoutId R.layout.fragment_main maps to 13. A root tagged
        // "layout/fragment_main_0" gets a CardItemBindingImpl, while a root tagged
        // "layout/fragment_main_1" throws IllegalArgumentException.
        case  13: {
          if ("layout/fragment_main_0".equals(tag)) {
            return new CardItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_osl_0".equals(tag)) {
            return new TitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_osl is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_permission_consent_0".equals(tag)) {
            return new DetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_permission_consent is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/fragment_pin_auth_0".equals(tag)) {
            return new LoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pin_auth is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/fragment_privacy_0".equals(tag)) {
            return new HelpBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_privacy is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/fragment_troubleshoot_0".equals(tag)) {
            return new CardSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_troubleshoot is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/in_session_home_fm_card_0".equals(tag)) {
            return new ItemHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for in_session_home_fm_card is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/in_session_home_rc_card_0".equals(tag)) {
            return new ToolbarActionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for in_session_home_rc_card is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/in_session_home_rs_card_0".equals(tag)) {
            return new ToolbarCompactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for in_session_home_rs_card is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/in_session_home_unknown_card_0".equals(tag)) {
            return new ToolbarMiniBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for in_session_home_unknown_card is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/in_session_remotecontrol_display_card_0".equals(tag)) {
            return new CardHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for in_session_remotecontrol_display_card is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/permission_list_item_0".equals(tag)) {
            return new ItemRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for permission_list_item is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/rc_permission_consent_0".equals(tag)) {
            return new RcPermissionConsentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rc_permission_consent is invalid. Received: " + tag);
        }
        // The last code in the table. A new layout would need code 27 both in layoutIdToCode and
        // as a case here.
        case  26: {
          if ("layout/session_logs_list_item_0".equals(tag)) {
            return new SessionLogsListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for session_logs_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, meaning the layout belongs to no entry in this mapper.
    return null;
  }

  /**
   * Overload for a layout inflated as several root views. Only the first view's tag is checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The null or empty guard runs first, so the views[0] read below cannot throw
    // ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view overload: 0 means the layout is unknown.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      // As in the single-view overload, a known layout whose first root has no tag fails with
      // RuntimeException.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The layout id for a root tag such as "layout/fragment_main_0", or 0 for a tag this module
   * does not know.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 at once, the same value as an unknown tag, so callers test only for 0.
    if (tag == null) {
      return 0;
    }
    // The first call here initializes InnerLayoutIdLookup and fills its map. Later calls only read
    // it.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The ternary avoids unboxing a null Integer. Example: "layout/fragment_logs_0" gives
    // R.layout.fragment_logs, and "layout/missing_0" gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding property id into its name. SparseArray.get returns null for any id outside the
   * four entries below.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Reading sKeys here is what first initializes InnerBrLookup.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Holds the property-id-to-name table in its own nested class, so it is filled only when
   * convertBrIdToString first runs.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 4 matches the four property ids put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Each name is stored exactly as the BR field is spelled, so "_all" keeps its underscore.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.item, "item");
      sKeys.put(BR.model, "model");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  /**
   * Reverse table from root tag string to layout id, loaded on first use by getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Every key must match, character for character, a tag tested in getDataBinder. Otherwise
     * getLayoutId and getDataBinder would disagree about which layouts this mapper supports.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(26);

    static {
      // Keys follow the "layout/<name>_0" form and values are the same R.layout ids used as keys
      // in layoutIdToCode, so a tag read back here leads to the same binding case.
      sKeys.put("layout/activity_ap_dialog_0", R.layout.activity_ap_dialog);
      sKeys.put("layout/current_session_logs_list_item_0", R.layout.current_session_logs_list_item);
      sKeys.put("layout/enroll_logs_list_item_0", R.layout.enroll_logs_list_item);
      sKeys.put("layout/floatella_layout_0", R.layout.floatella_layout);
      sKeys.put("layout/fragment_about_0", R.layout.fragment_about);
      sKeys.put("layout/fragment_dialog_0", R.layout.fragment_dialog);
      sKeys.put("layout/fragment_in_session_0", R.layout.fragment_in_session);
      sKeys.put("layout/fragment_in_session_chat_0", R.layout.fragment_in_session_chat);
      sKeys.put("layout/fragment_in_session_home_0", R.layout.fragment_in_session_home);
      sKeys.put("layout/fragment_in_session_participants_0", R.layout.fragment_in_session_participants);
      sKeys.put("layout/fragment_in_session_remote_control_0", R.layout.fragment_in_session_remote_control);
      sKeys.put("layout/fragment_logs_0", R.layout.fragment_logs);
      sKeys.put("layout/fragment_main_0", R.layout.fragment_main);
      sKeys.put("layout/fragment_osl_0", R.layout.fragment_osl);
      sKeys.put("layout/fragment_permission_consent_0", R.layout.fragment_permission_consent);
      sKeys.put("layout/fragment_pin_auth_0", R.layout.fragment_pin_auth);
      sKeys.put("layout/fragment_privacy_0", R.layout.fragment_privacy);
      sKeys.put("layout/fragment_troubleshoot_0", R.layout.fragment_troubleshoot);
      sKeys.put("layout/in_session_home_fm_card_0", R.layout.in_session_home_fm_card);
      sKeys.put("layout/in_session_home_rc_card_0", R.layout.in_session_home_rc_card);
      sKeys.put("layout/in_session_home_rs_card_0", R.layout.in_session_home_rs_card);
      sKeys.put("layout/in_session_home_unknown_card_0", R.layout.in_session_home_unknown_card);
      sKeys.put("layout/in_session_remotecontrol_display_card_0", R.layout.in_session_remotecontrol_display_card);
      sKeys.put("layout/permission_list_item_0", R.layout.permission_list_item);
      sKeys.put("layout/rc_permission_consent_0", R.layout.rc_permission_consent);
      // The 26th entry, matching the 26 codes in layoutIdToCode and the initial capacity of this
      // map.
      sKeys.put("layout/session_logs_list_item_0", R.layout.session_logs_list_item);
    }
  }
}

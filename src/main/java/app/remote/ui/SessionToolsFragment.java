/*
 * Shows the active tools of the current remote control session as a list, together with a stop
 * button and a consent prompt. After the view is created, it observes two LiveData streams of a
 * UxViewModel scoped to the hosting activity. Session data rebuilds the list and the consent
 * prompt's visibility, and module state re-enables the stop button. The stop button and the three
 * listener interfaces, called back by the list adapter, turn user actions into module ids sent
 * through setModuleId. Every read of the binding checks for null, so touching it before
 * onCreateView throws.
 */
package app.remote.ui;

import app.remotecontrol.RemoteControlSession;
import app.remotecontrol.RemoteControlTool;
import app.errors.ModuleNames;
import app.logging.Logger;
import app.auth.PrivacySettings;
import app.permissions.SetupRequirements;
import app.ux.UxViewModel;
import app.binding.SessionToolsBinding;
import app.control.ControlFlags;

import com.lannotia.remotecontrol.views.PermissionConsentActivity;

import kotlin.Function;
import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SessionToolsFragment extends Fragment implements CallControlListener, ToolStreamListener, ToolActionListener {
   /**
    * This is set in onCreateView. Each read throws UninitializedPropertyAccessException while it
    * is still null.
    */
   private SessionToolsBinding binding;
   /**
    * This is filled in onViewCreated from the fragment's own ViewModelProvider and is not read
    * anywhere in this class.
    */
   private StateViewModel viewModel;
   /**
    * The three suppliers take the store, extras and factory from the hosting activity, so this
    * instance is the activity's UxViewModel and not one owned by the fragment. It is created on
    * the first getViewModel call, which needs the fragment to be attached because every supplier
    * calls requireActivity.
    */
   private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy((Fragment)this, Reflection.getOrCreateKotlinClass(UxViewModel.class), (Function0)(new SessionToolsFragment.ViewModelStoreSupplier(this)), (Function0)(new SessionToolsFragment.CreationExtrasSupplier((Function0)null, this)), (Function0)(new SessionToolsFragment.ViewModelFactorySupplier(this)));

   public SessionToolsFragment() {
      // This passes a layout id to Fragment. onCreateView is overridden, so the view actually
      // shown comes from the binding inflation instead.
      super(2131558484);
   }

   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // attachToParent is false because the fragment manager adds the returned root to the
      // container itself.
      this.binding = SessionToolsBinding.inflate(this.getLayoutInflater(), container, false);
      SessionToolsBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      View root = currentBinding.getRoot();
      Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
      return root;
   }

   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      this.viewModel = (new ViewModelProvider((Fragment)this)).get(StateViewModel.class);
      SessionToolsBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      // A vertical LinearLayoutManager must be set before updateTools installs an adapter, or the
      // list lays out nothing.
      currentBinding.toolsList.setLayoutManager(new LinearLayoutManager(this.requireContext()));
      currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      currentBinding.toolsList.addItemDecoration(new VerticalSpacingDecoration(10));
      // Observers are tied to the view lifecycle owner. They stop when the view is destroyed and
      // are registered again for each new view, which avoids duplicate observers across view
      // recreation.
      LiveData liveData = this.getViewModel().getSessionData();
      LifecycleOwner owner = this.getViewLifecycleOwner();
      Observer observer = (Observer)(new SessionToolsFragment.SessionObserver((Function1)(new Function1<RemoteControlSession, Unit>() {
         @NotNull
         public final Unit invoke(RemoteControlSession session) {
            // A null emission throws here instead of reaching updateTools.
            Intrinsics.checkNotNull(session);
            SessionToolsFragment.this.updateTools(session);
            return Unit.INSTANCE;
         }
      })));
      liveData.observe(owner, observer);
      liveData = this.getViewModel().getModuleState();
      owner = this.getViewLifecycleOwner();
      observer = (Observer)(new SessionToolsFragment.SessionObserver((Function1)(new Function1<Pair<Short, Boolean>, Unit>() {
         @NotNull
         public final Unit invoke(Pair<Short, Boolean> state) {
            // Only a false second value re-enables the stop button, and the Short first value is
            // ignored. After a click disables the button, it stays disabled until a state with
            // false arrives.
            if (!state.getSecond()) {
               SessionToolsBinding stateBinding = SessionToolsFragment.this.binding;
               if (stateBinding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
                  stateBinding = null;
               }

               stateBinding.stopButton.setClickable(true);
               stateBinding = SessionToolsFragment.this.binding;
               if (stateBinding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
                  stateBinding = null;
               }

               stateBinding.stopButton.setEnabled(true);
            }

            return Unit.INSTANCE;
         }
      })));
      liveData.observe(owner, observer);
      PrivacySettings privacySettings = PrivacySettings.INSTANCE;
      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
      // Privacy mode is read once, when the view is created. INVISIBLE hides the button but keeps
      // its space, so the layout does not shift.
      if (privacySettings.isPrivacyModeActive(context)) {
         currentBinding = this.binding;
         if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
         }

         currentBinding.stopButton.setVisibility(View.INVISIBLE);
      }

      currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      // The click disables the button before dispatching, so repeated taps cannot send several
      // stop actions. Only the module-state observer turns it back on.
      currentBinding.stopButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            SessionToolsBinding clickBinding = SessionToolsFragment.this.binding;
            if (clickBinding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               clickBinding = null;
            }

            clickBinding.stopButton.setClickable(false);
            clickBinding = SessionToolsFragment.this.binding;
            if (clickBinding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               clickBinding = null;
            }

            clickBinding.stopButton.setEnabled(false);
            // The stop button sends module id 0, while the listener callbacks below use negative
            // ids.
            SessionToolsFragment.this.dispatchAction((short)0);
         }
      });
      currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      currentBinding.consentView.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            // The explicit component and setPackage both tie the intent to this app. The flags
            // start the activity in a new, cleared task that stays out of recents. The same id,
            // -32767, is put in the extra and passed to postLaunchIntent.
            Intent intent = (new Intent(SessionToolsFragment.this.getContext(), PermissionConsentActivity.class)).setPackage(SessionToolsFragment.this.requireContext().getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("module_id", (short)-32767);
            Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
            UxViewModel uxViewModel = SessionToolsFragment.this.getViewModel();
            String message = SessionToolsFragment.this.requireContext().getString(2132017506);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            uxViewModel.postLaunchIntent(intent, (short)-32767, message);
         }
      });
   }

   private final UxViewModel getViewModel() {
      // The first call creates the activity-scoped UxViewModel, and later calls return that same
      // instance.
      return (UxViewModel)this.viewModelLazy.getValue();
   }

   public void onPlay() {
      // This sets feature state for module -32767 using the value of the XRC control flag.
      this.getViewModel().setFeatureState((short)-32767, ControlFlags.XRC.getValue());
   }

   public void setMuted(boolean muted) {
      Logger.logDebug("FragmentInSessionHome", "onPlayPauseEvent: " + muted);
      // The muted flag is passed through unchanged as the consent value.
      this.getViewModel().setConsent(muted);
   }

   /**
    * Listener callbacks map to module ids: a tool action sends -32761, a stream stop sends -32762
    * and a hang-up sends -32767.
    */
   public void onToolAction() {
      this.dispatchAction((short)-32761);
   }

   public void onStreamStop() {
      this.dispatchAction((short)-32762);
   }

   public void onHangUp() {
      this.dispatchAction((short)-32767);
   }

   /**
    * Every user action in this fragment, the stop button included, ends here as a single
    * setModuleId call.
    */
   private final void dispatchAction(short moduleId) {
      this.getViewModel().setModuleId(moduleId);
   }

   /**
    * This runs on every session emission. It logs all tools, keeps the active ones, sorts them by
    * tool code ascending and installs a fresh adapter that replaces the previous one. For example,
    * tools with codes 5, -32761 and -32767, of which only 5 and -32767 are active, produce the
    * list [-32767, 5].
    */
   private final void updateTools(RemoteControlSession data) {
      Logger.logDebug("Tools Count", data.getTools().size());
      Iterable tools = data.getTools();
      Iterator iterator = tools.iterator();

      while(iterator.hasNext()) {
         RemoteControlTool tool = (RemoteControlTool)iterator.next();
         Logger.logDebug("Tool", ModuleNames.getClassName(tool.getToolCode()));
      }

      Collection activeCollection = new ArrayList();
      iterator = tools.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         RemoteControlTool tool = (RemoteControlTool)element;
         if (tool.getSessionState().isActive()) {
            activeCollection.add(element);
         }
      }

      // sortedWith returns a new list and leaves the filtered collection unchanged. Tools with
      // equal codes keep their relative order.
      List activeTools = CollectionsKt.sortedWith(activeCollection, new SessionToolsFragment.ToolComparator());
      Logger.logDebug("Active Tools Count", activeTools.size());
      iterator = activeTools.iterator();

      while(iterator.hasNext()) {
         RemoteControlTool tool = (RemoteControlTool)iterator.next();
         Logger.logDebug("Active Tool", ModuleNames.getClassName(tool.getToolCode()));
      }

      SessionToolsBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      RecyclerView toolsList = currentBinding.toolsList;
      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
      ToolListAdapter adapter = new ToolListAdapter(context, activeTools);
      // This fragment is registered for all three adapter callbacks, so card, stream and side
      // events all come back to the methods above.
      adapter.setCardListener(this);
      adapter.setStreamListener(this);
      adapter.setSideListener(this);
      toolsList.setAdapter(adapter);
      currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      View consentView = currentBinding.consentView;
      PrivacySettings privacySettings = PrivacySettings.INSTANCE;
      Context privacyContext = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(privacyContext, "requireContext(...)");
      // Privacy mode is read again on each update, unlike the stop button check, which runs only
      // when the view is created.
      boolean privacyActive = privacySettings.isPrivacyModeActive(privacyContext);
      // GONE is the default. VISIBLE is set only under the condition described below.
      int visibility = View.GONE;
      // The consent prompt is shown only when a remote control tool is active and setup requirements are still missing
      if (!privacyActive && !activeTools.isEmpty()) {
         // The loop stops at the first active tool with code -32767, and missing requirements are
         // looked up only when such a tool exists. If none exists, the prompt stays GONE.
         iterator = activeTools.iterator();

         while(iterator.hasNext()) {
            RemoteControlTool tool = (RemoteControlTool)iterator.next();
            if (tool.getToolCode() == -32767) {
               SetupRequirements requirements = SetupRequirements.INSTANCE;
               Context requirementsContext = this.requireContext();
               Intrinsics.checkNotNullExpressionValue(requirementsContext, "requireContext(...)");
               if (!requirements.getMissingRequirements(requirementsContext).isEmpty()) {
                  visibility = View.VISIBLE;
               }
               break;
            }
         }
      }

      consentView.setVisibility(visibility);
   }

   /**
    * This returns the activity's default factory, so the UxViewModel is built as if the activity
    * had requested it.
    */
   public static final class ViewModelFactorySupplier extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
      @NotNull
      final Fragment fragment;

      public ViewModelFactorySupplier(Fragment fragment) {
         super(0);
         this.fragment = fragment;
      }

      @NotNull
      public final ViewModelProvider.Factory invoke() {
         ViewModelProvider.Factory factory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
         Intrinsics.checkNotNullExpressionValue(factory, "requireActivity().defaultViewModelProviderFactory");
         return factory;
      }
   }

   /**
    * This uses the producer's extras when a producer is given and returns non-null. Otherwise it
    * falls back to the activity's default extras. This class passes a null producer, so it always
    * takes the activity's extras.
    */
   public static final class CreationExtrasSupplier extends Lambda<CreationExtras> implements Function0<CreationExtras> {
      @Nullable
      final Function0<CreationExtras> extrasProducer;
      @NotNull
      final Fragment fragment;

      public CreationExtrasSupplier(@Nullable Function0<CreationExtras> extrasProducer, Fragment fragment) {
         super(0);
         this.extrasProducer = extrasProducer;
         this.fragment = fragment;
      }

      @NotNull
      public final CreationExtras invoke() {
         Function0 producer = this.extrasProducer;
         CreationExtras extras;
         if (producer != null) {
            extras = (CreationExtras)producer.invoke();
            if (extras != null) {
               return extras;
            }
         }

         extras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
         Intrinsics.checkNotNullExpressionValue(extras, "requireActivity().defaultViewModelCreationExtras");
         return extras;
      }
   }

   /**
    * Returning the activity's store is what scopes the view model to the activity and keeps it
    * alive across the fragment's view recreation.
    */
   public static final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
      @NotNull
      final Fragment fragment;

      public ViewModelStoreSupplier(Fragment fragment) {
         super(0);
         this.fragment = fragment;
      }

      @NotNull
      public final ViewModelStore invoke() {
         ViewModelStore store = this.fragment.requireActivity().getViewModelStore();
         Intrinsics.checkNotNullExpressionValue(store, "requireActivity().viewModelStore");
         return store;
      }
   }

   /**
    * This orders tools by tool code in ascending order. For example, -32767 sorts before -32761,
    * which sorts before 0.
    */
   public static final class ToolComparator<T> implements Comparator {
      public final int compare(Object first, Object second) {
         return ComparisonsKt.compareValues(((RemoteControlTool)first).getToolCode(), ((RemoteControlTool)second).getToolCode());
      }
   }

   /**
    * This wraps a Function1 as a LiveData Observer. equals and hashCode go through the wrapped
    * function, so two wrappers around the same function are equal and hash alike.
    */
   private static final class SessionObserver implements Observer, FunctionAdapter {
      @NotNull
      private final Function1 function;

      SessionObserver(@NotNull Function1 function) {
         Intrinsics.checkNotNullParameter(function, "function");
         this.function = function;
      }

      @NotNull
      public final Function<?> getFunctionDelegate() {
         return (Function)this.function;
      }

      /**
       * The emitted value is passed to the function unchanged, null included.
       */
      public final void onChanged(Object value) {
         this.function.invoke(value);
      }

      public final boolean equals(@Nullable Object other) {
         boolean result;
         if (other instanceof Observer && other instanceof FunctionAdapter) {
            result = Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
         } else {
            result = false;
         }

         return result;
      }

      public final int hashCode() {
         return this.getFunctionDelegate().hashCode();
      }
   }
}

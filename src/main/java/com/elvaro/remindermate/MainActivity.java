/*
 * Sets up the activity's injection component, its view models, edge-to-edge system bar styling and
 * its Compose content, and copies the "TARGET_SCREEN" intent extra into observable state. The
 * component holder is created lazily under a lock, and generatedComponent, initViewModel and
 * onDestroy all share it. onCreate runs initViewModel first, because that step calls
 * super.onCreate and binds the retained saved-state holder before any styling or content work.
 * onDestroy clears the holder's extras, so the next initViewModel sees null extras and fills them
 * again. Both onCreate and onNewIntent write targetScreen.
 */
package com.elvaro.remindermate;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Objects;

import unnamed.ActivityComponentHolder;
import unnamed.ActivityContent;
import unnamed.ActivityEntryPoint;
import unnamed.ActivityExtras;
import unnamed.BarStyle;
import unnamed.BaseComponentActivity;
import unnamed.ComponentProvider;
import unnamed.ComposableBlock;
import unnamed.ComposeContentView;
import unnamed.ContentLayout;
import unnamed.ContextHelper;
import unnamed.ContextReadyInjector;
import unnamed.DarkModeCheck;
import unnamed.DefaultExtras;
import unnamed.EdgeToEdgeApplier;
import unnamed.EdgeToEdgeDefaults;
import unnamed.EntryPointLookup;
import unnamed.FactoryEntryPoint;
import unnamed.InjectingViewModelFactory;
import unnamed.LazyViewModel;
import unnamed.LifecycleOwnerLookup;
import unnamed.MainViewModel;
import unnamed.ModelOwners;
import unnamed.ModelStore;
import unnamed.MutableValue;
import unnamed.ProviderFactoryHelper;
import unnamed.RetainedComponentFactory;
import unnamed.RetainedComponentManager;
import unnamed.RetainedComponentViewModel;
import unnamed.SavedStateHolder;
import unnamed.SavedStateOwnerLookup;
import unnamed.StateFactory;
import unnamed.StoreOwnerLookup;
import unnamed.StyleRefreshView;
import unnamed.SystemBarStyler;
import unnamed.SystemBarStylerApi30;
import unnamed.SystemBarStylerApi35;
import unnamed.SystemBarStylerBase;
import unnamed.ViewModelArgsProducer;
import unnamed.ViewModelComponentBuilder;
import unnamed.ViewModelFactory;
import unnamed.ViewModelKeys;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class MainActivity extends BaseComponentActivity
        implements ComponentProvider
{
    public static final int $stable = 0;
    public final LazyViewModel viewModel;
    /**
     * Starts as null and stays null whenever the intent carries no "TARGET_SCREEN" extra, because
     * getStringExtra returns null for a missing key.
     */
    public final MutableValue targetScreen = StateFactory.newState(null);
    /**
     * Guards only the one-time creation of componentManager in getComponentManager.
     */
    public final Object lock = new Object();
    /**
     * Volatile so that a holder published inside the lock is visible to threads that read the
     * field without locking.
     */
    public volatile ActivityComponentHolder componentManager;
    public boolean created;

    public MainActivity() {
        super();
        created = false;
        // Inject as soon as a context is available, or right away if it already is
        ContextReadyInjector injector = new ContextReadyInjector(this);
        ContextHelper contextHelper = this.contextHelper;
        BaseComponentActivity context = contextHelper.context;
        if (context != null) {
            injector.onContextReady(context);
        }
        // The injector also stays registered in the helper's listener list, whether or not it has
        // already run above.
        contextHelper.listeners.add(injector);
        ViewModelArgsProducer factoryProducer = new ViewModelArgsProducer(this, 0);
        // The three producers differ only by their int argument, and the one built with 0 sits in
        // the third slot, so reordering them changes which value each slot supplies.
        viewModel =
                new LazyViewModel(Reflection.getOrCreateKotlinClass(MainViewModel.class), new ViewModelArgsProducer(this, 1), factoryProducer, new ViewModelArgsProducer(this, 2));
    }

    @Override
    public final ViewModelFactory getDefaultViewModelFactory() {
        // Wraps the base class's lazily created default factory; requireNonNull throws
        // NullPointerException if that factory is null.
        final ViewModelFactory delegateFactory = (ViewModelFactory) defaultFactoryLazy.getValue();
        final ActivityEntryPoint entryPoint =
                (ActivityEntryPoint) EntryPointLookup.get(this, FactoryEntryPoint.class);
        final ViewModelKeys viewModelKeys = entryPoint.viewModelKeys();
        final ViewModelComponentBuilder componentBuilder =
                new ViewModelComponentBuilder(entryPoint.appComponent, entryPoint.retainedComponent);
        return new InjectingViewModelFactory(viewModelKeys, Objects.requireNonNull(delegateFactory),
                componentBuilder);
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager()
                .generatedComponent();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the holder exists, and the inner
     * check stops two racing threads from each building one.
     */
    public final ActivityComponentHolder getComponentManager() {
        if (this.componentManager == null) {
            var obj = this.lock;
            synchronized (obj) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentHolder(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Calls super.onCreate itself, so onCreate must not call it again; afterwards it fetches the
     * retained view model and binds its saved-state holder.
     */
    public final void initViewModel(Bundle bundle) {
        super.onCreate(bundle);
        var componentManager = this.getComponentManager();
        RetainedComponentManager retainedManager = componentManager.retainedManager;
        BaseComponentActivity componentActivity = retainedManager.owner;
        MainActivity activity = retainedManager.activity;

        RetainedComponentFactory factory = new RetainedComponentFactory(0, activity);

        ModelStore store = componentActivity.viewModelStore();

        DefaultExtras extras = ModelOwners.defaultExtras(componentActivity);

        ProviderFactoryHelper providerFactoryHelper = new ProviderFactoryHelper(store, factory, extras);

        KClass modelClass = Reflection.getOrCreateKotlinClass(RetainedComponentViewModel.class);

        var viewModelName = modelClass.getQualifiedName();
        // The qualified name is null for local and anonymous classes; throwIllegalArgument throws,
        // so the return is never reached.
        if (viewModelName == null) {
            Intrinsics.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            return;
        }

        // The key has the androidx default-key form, which is this prefix followed by the
        // qualified class name.
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(viewModelName);

        RetainedComponentViewModel viewModel = (RetainedComponentViewModel) providerFactoryHelper.get(modelClass, key);

        SavedStateHolder savedStateHandle = viewModel.savedStateHolder;

        // Kept on the holder so that onDestroy can clear its extras later.
        componentManager.savedStateHolder = savedStateHandle;

        // Extras are set only while they are null, for example on first creation or after
        // onDestroy cleared them. A holder that did not come from a ComponentActivity throws
        // IllegalStateException instead.
        if (savedStateHandle.extras == null) {
            ActivityExtras creationExtras = componentManager.activity.creationExtras();

            if (savedStateHandle.fromComponentActivity) {
                savedStateHandle.extras = creationExtras;
                return;
            }
            Intrinsics.throwIllegalState("setExtras should only be called for an Activity that extends ComponentActivity");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        initViewModel(savedInstanceState);
        // Both styles use the same dark-mode check; only the navigation bar gets the default light
        // and dark scrims.
        final BarStyle statusBarStyle = new BarStyle(0, 0, new DarkModeCheck(13));
        final BarStyle navigationBarStyle =
                new BarStyle(EdgeToEdgeDefaults.lightScrim, EdgeToEdgeDefaults.darkScrim, new DarkModeCheck(13));

        View decorView = this.getWindow().getDecorView();

        // The styler for the running platform level is created once and cached
        SystemBarStylerBase edgeToEdgeImpl = EdgeToEdgeDefaults.styler;
        if (edgeToEdgeImpl == null) {
            // VANILLA_ICE_CREAM is API 35 and R is API 30, so a device on API 33 gets
            // SystemBarStylerApi30 and one on API 29 gets SystemBarStylerBase.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                edgeToEdgeImpl = new SystemBarStylerApi35();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                edgeToEdgeImpl = new SystemBarStylerApi30();
            } else {
                edgeToEdgeImpl = new SystemBarStylerBase();
            }
            EdgeToEdgeDefaults.styler = edgeToEdgeImpl;
        }

        SystemBarStyler impl = edgeToEdgeImpl;

        EdgeToEdgeApplier applier = new EdgeToEdgeApplier(impl, statusBarStyle, navigationBarStyle, this, decorView, 0);

        boolean alreadyAttached;

        // Assumes the decor view is a ViewGroup; the cast throws ClassCastException otherwise.
        var viewGroup = (ViewGroup) decorView;
        int i = 0;

        // A child tagged with a styler means the refresh view is already attached
        while (true) {
            // Running past the last child means no tagged child exists. For example, with two
            // children and only the second tagged, the loop stops at i = 1 with alreadyAttached
            // true.
            if (i >= viewGroup.getChildCount()) {
                alreadyAttached = false;
                break;
            }

            View child;
            child = viewGroup.getChildAt(i);
            if (child == null) {
                // A null child at an index below the child count is treated as an indexing error.
                throw new IndexOutOfBoundsException();
            } else {
                if (!(child.getTag() instanceof SystemBarStyler)) {
                    i++;
                } else {
                    alreadyAttached = true;
                    break;
                }
            }
        }

        if (!alreadyAttached) {
            Context context = viewGroup.getContext();

            final var refreshView = new StyleRefreshView(applier, context);

            // This tag is what the scan above looks for, so running onCreate again on the same
            // decor view does not add a second refresh view.
            refreshView.setTag(impl);

            // Gone and not drawing, the view takes no space and draws nothing.
            refreshView.setVisibility(View.GONE);

            refreshView.setWillNotDraw(true);

            viewGroup.addView(refreshView);
        }

        // Applies the styles immediately instead of waiting for the refresh view.
        applier.run();

        Window window = this.getWindow();
        impl.applyTo(window);

        var intent = this.getIntent();
        var stringExtra = intent.getStringExtra("TARGET_SCREEN");
        targetScreen.setValue(stringExtra);

        var content = new ComposableBlock(-2073473232, new ActivityContent(this, 0), true);

        // The first child of the content frame decides reuse; if the frame is empty, getChildAt(0)
        // returns null, the instanceof check fails, and a new view is built.
        ViewGroup.LayoutParams layoutParams = ContentLayout.defaultParams;

        View contentRoot = this.getWindow().getDecorView().findViewById(android.R.id.content);
        View firstChild = ((ViewGroup) contentRoot).getChildAt(0);

        ComposeContentView composeView;

        if (firstChild instanceof ComposeContentView) {
            composeView = (ComposeContentView) firstChild;
        } else {
            composeView = null;
        }

        // Reuse an existing compose view instead of replacing the content
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            return;
        }

        composeView = new ComposeContentView(this);
        composeView.setParentCompositionContext(null);
        composeView.setContent(content);

        View rootDecorView = this.getWindow().getDecorView();

        // Each owner tag is set only when none is found, so owners already present in the tree are
        // never overwritten. All three are set before setContentView attaches the view.
        if (LifecycleOwnerLookup.find(rootDecorView) == null) {
            rootDecorView.setTag(R.id.view_tree_lifecycle_owner, this);
        }

        if (StoreOwnerLookup.find(rootDecorView) == null) {
            rootDecorView.setTag(R.id.view_tree_view_model_store_owner, this);
        }

        if (SavedStateOwnerLookup.find(rootDecorView) == null) {
            rootDecorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }

        setContentView(composeView, layoutParams);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHolder savedStateHandle = this.getComponentManager().savedStateHolder;
        if (savedStateHandle != null) {
            savedStateHandle.extras = null;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.setIntent(intent);
        String stringExtra = intent.getStringExtra("TARGET_SCREEN");
        this.targetScreen.setValue(stringExtra);
    }
}

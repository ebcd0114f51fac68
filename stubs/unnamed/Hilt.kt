// Stand-in for Hilt's Android library classes: component managers that build and cache the activity
// component and the retained component (kept in the activity's view-model store), entry-point lookup and the
// view-model factory that hands injected view models to the app's generated builder.
package unnamed

import com.elvaro.remindermate.MainActivity

interface ComponentProvider { fun generatedComponent(): Any }

interface FactoryEntryPoint { fun viewModelKeys(): ViewModelKeys }

object EntryPointLookup {
    /**
     * An object that is not a ComponentProvider is cast as it stands, so it passes if it
     * implements the entry point. Hilt's EntryPoints.get throws IllegalStateException for an
     * object that is neither a generated component nor a component manager.
     */
    @JvmStatic fun <T> get(component: Any, entryPoint: Class<T>): T =
        entryPoint.cast(if (component is ComponentProvider) component.generatedComponent() else component)
}

class SavedStateHolder(@JvmField var extras: DefaultExtras?) {
    @JvmField val fromComponentActivity = extras != null
}

class RetainedComponentViewModel(@JvmField val appComponent: Any, @JvmField val savedStateHolder: SavedStateHolder) :
    BaseViewModel()

class RetainedComponentFactory(@Suppress("UNUSED_PARAMETER") kind: Int, private val activity: MainActivity) : ViewModelFactory {
    override fun create(modelClass: Class<*>, extras: DefaultExtras) =
        RetainedComponentViewModel((activity.applicationContext as ComponentProvider).generatedComponent(), SavedStateHolder(extras))
}

class RetainedComponentManager(@JvmField val owner: BaseComponentActivity, @JvmField val activity: MainActivity) {
    fun generatedComponent() = ProviderFactoryHelper(owner.viewModelStore(), RetainedComponentFactory(0, activity),
        ModelOwners.defaultExtras(owner)).get(RetainedComponentViewModel::class) as RetainedComponentViewModel
}

class ActivityComponentHolder(@JvmField val activity: MainActivity) : ComponentProvider {
    @JvmField val retainedManager = RetainedComponentManager(activity, activity)
    @JvmField var savedStateHolder: SavedStateHolder? = null
    private val component by lazy {
        retainedManager.generatedComponent().let { ActivityEntryPoint(it.appComponent as AppComponent, it) }
    }
    override fun generatedComponent(): Any = component
}

class InjectingViewModelFactory(
    private val keys: ViewModelKeys, private val delegate: ViewModelFactory, private val builder: ViewModelComponentBuilder
) : ViewModelFactory {
    override fun create(modelClass: Class<*>, extras: DefaultExtras) =
        if (modelClass in keys.classes) builder.create(modelClass, SavedState(extras.args)) else delegate.create(modelClass, extras)
}

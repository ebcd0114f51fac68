package unnamed

import android.content.Context
import com.elvaro.remindermate.MainActivity
import com.elvaro.remindermate.ReminderApp
import com.elvaro.remindermate.data.local.ReminderDatabase_Impl

import kotlinx.serialization.json.Json

// The app's singletons, each built on first use.
class AppComponent(context: Context) {
    val json by lazy { Json { ignoreUnknownKeys = true } }
    val database by lazy { ReminderDatabase_Impl().apply { open(context, "reminders.db") } }
    val repository by lazy { EventOccurrenceSync(database.reminderDao, database.reminderActionDao) }
    val scheduler by lazy { ReminderScheduler(context) }
    val settings by lazy { SettingsRepository(context) }
    val backup by lazy { BackupRestore(context, json) }

    companion object {
        @JvmStatic fun of(context: Context) = (context.applicationContext as ReminderApp).component
    }
}

// The activity's component: what MainActivity's view-model factory is made from.
class ActivityEntryPoint(@JvmField val appComponent: AppComponent, @JvmField val retainedComponent: RetainedComponentViewModel) :
    FactoryEntryPoint {
    override fun viewModelKeys() = ViewModelKeys()
}

// Builds the activity's component once its context is ready.
class ContextReadyInjector(private val activity: MainActivity) : ContextHelper.Listener {
    override fun onContextReady(context: Context) {
        if (activity.created) return
        activity.created = true
        activity.generatedComponent()
    }
}

class MainViewModel : BaseViewModel()

// The view models built with injected dependencies.
class ViewModelKeys {
    @JvmField val classes: Set<Class<*>> = setOf(ReminderViewModel::class.java, BackupViewModel::class.java)
}

class ViewModelComponentBuilder(@JvmField val appComponent: AppComponent, @JvmField val retainedComponent: RetainedComponentViewModel) {
    fun create(modelClass: Class<*>, state: SavedState): Any = with(appComponent) {
        when (modelClass) {
            ReminderViewModel::class.java -> ReminderViewModel(repository, scheduler, settings, state)
            BackupViewModel::class.java -> BackupViewModel(backup, repository, scheduler, settings)
            else -> throw IllegalArgumentException("No injected view model " + modelClass.name)
        }
    }
}

// What `viewModels()` asks the activity for: kind 0 the factory, 1 the store, 2 the creation extras.
class ViewModelArgsProducer(private val activity: BaseComponentActivity, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> activity.defaultViewModelFactory
        1 -> activity.viewModelStore()
        else -> activity.creationExtras()
    }
}

// The root content: the stand-in composer draws nothing, so it reaches the activity's state and view model.
class ActivityContent(private val activity: MainActivity, @Suppress("UNUSED_PARAMETER") kind: Int) : ComposeLambda2 {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        activity.targetScreen.value
        activity.viewModel.value
        return Unit
    }
}

// Stand-in for AndroidX activity, lifecycle, view-model and saved-state: ComponentActivity with its
// view-model store (kept across configuration changes), creation extras, context listeners and view-tree lookups.
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.elvaro.remindermate.R
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.EmptyCoroutineContext

open class BaseComponentActivity : Activity() {
    @JvmField val contextHelper = ContextHelper()
    @JvmField val defaultFactoryLazy: Lazy<ViewModelFactory> =
        lazy { ViewModelFactory { cls, _ -> cls.getDeclaredConstructor().newInstance() } }
    private var store: ModelStore? = null

    fun viewModelStore(): ModelStore =
        store ?: (lastNonConfigurationInstance as? ModelStore ?: ModelStore()).also { store = it }

    fun creationExtras() = ActivityExtras(intent?.extras)

    open val defaultViewModelFactory: ViewModelFactory get() = defaultFactoryLazy.value

    // Listeners run here, after attach(), when the application and retained instances are set.
    override fun onCreate(savedInstanceState: Bundle?) {
        contextHelper.context = this
        contextHelper.listeners.toList().forEach { it.onContextReady(this) }
        super.onCreate(savedInstanceState)
    }

    override fun onRetainNonConfigurationInstance(): Any? = store

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) store?.clear()
    }
}

class ContextHelper {
    fun interface Listener { fun onContextReady(context: Context) }
    @JvmField var context: BaseComponentActivity? = null
    @JvmField val listeners = mutableListOf<Listener>()
}

open class DefaultExtras(@JvmField val args: Bundle?)
class ActivityExtras(args: Bundle?) : DefaultExtras(args)

object ModelOwners {
    @JvmStatic fun defaultExtras(owner: BaseComponentActivity): DefaultExtras = owner.creationExtras()
}

fun interface ViewModelFactory { fun create(modelClass: Class<*>, extras: DefaultExtras): Any }

open class BaseViewModel {
    @JvmField val scope = CoroutineScope(SupervisorJob() + try {
        Dispatchers.Main.immediate
    } catch (_: IllegalStateException) {
        EmptyCoroutineContext
    })
    open fun clear() = scope.cancel()
}

class ModelStore {
    private val models = HashMap<String, Any>()
    operator fun get(key: String) = models[key]
    fun put(key: String, model: Any) = (models.put(key, model) as? BaseViewModel)?.clear()
    fun clear() {
        models.values.forEach { (it as? BaseViewModel)?.clear() }
        models.clear()
    }
}

class ProviderFactoryHelper(
    private val store: ModelStore, private val factory: ViewModelFactory, private val extras: DefaultExtras
) {
    /**
     * A class with no qualified name gives a key ending in null in this stub, while AndroidX
     * ViewModelProvider throws IllegalArgumentException for local and anonymous classes.
     */
    fun get(modelClass: KClass<*>) = get(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.qualifiedName)

    fun get(modelClass: KClass<*>, key: String): Any {
        val cls = modelClass.java
        store[key]?.let { if (cls.isInstance(it)) return it }
        return factory.create(cls, extras).also { store.put(key, it) }
    }
}

class LazyViewModel(
    private val modelClass: KClass<*>, private val storeProducer: () -> Any,
    private val factoryProducer: () -> Any, private val extrasProducer: () -> Any
) : Lazy<Any> {
    private var cached: Any? = null
    override val value: Any
        get() = cached ?: ProviderFactoryHelper(storeProducer() as ModelStore, factoryProducer() as ViewModelFactory,
            extrasProducer() as DefaultExtras).get(modelClass).also { cached = it }
    override fun isInitialized() = cached != null
}

class SavedState(private val args: Bundle?) {
    @Suppress("DEPRECATION") fun get(key: String): Any? = args?.get(key)
}

object ContentLayout {
    @JvmField val defaultParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

private fun treeTag(view: View, id: Int): Any? {
    var v: Any? = view
    while (v is View) {
        v.getTag(id)?.let { return it }
        v = v.parent
    }
    return null
}

object LifecycleOwnerLookup { @JvmStatic fun find(view: View) = treeTag(view, R.id.view_tree_lifecycle_owner) }
object StoreOwnerLookup { @JvmStatic fun find(view: View) = treeTag(view, R.id.view_tree_view_model_store_owner) }
object SavedStateOwnerLookup { @JvmStatic fun find(view: View) = treeTag(view, R.id.view_tree_saved_state_registry_owner) }

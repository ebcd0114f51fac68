// Stand-in for kotlinx.coroutines' MutableStateFlow factory and a view model's scope (areas K and X).
package unnamed

object StateUtils {
    @JvmStatic fun mutableState(value: Any?) = MutableStateHolder(value)
    // The view model's scope (viewModelScope), cancelled when the view model is cleared.
    @JvmStatic fun scopeOf(viewModel: BaseViewModel) = viewModel.scope
}

// Stand-in for a view model's scope (AndroidX lifecycle).
package unnamed

object StateUtils {
    // The view model's scope (viewModelScope), cancelled when the view model is cleared.
    @JvmStatic fun scopeOf(viewModel: BaseViewModel) = viewModel.scope
}

/*
 * A two-argument suspend lambda written out as a label-driven state machine, with kind picking the
 * body. invoke passes only the completion on, through create, to a fresh instance with the same
 * kind, target and flag, and runs its invokeSuspend with Unit, so every run starts at label 0.
 * Label 0 does the work and sets label 1 first, so a resume after a suspension only checks the
 * result for failure and returns Unit. Any other label raises an error.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.CoroutineScope

// Suspend lambda with two variants selected by kind: 0 stores the flag in the settings,
// 1 copies the selected text to the clipboard and, when the flag is set, collapses the
// selection to its end.
class ClipboardCopier(
    target: Any?,
    flag: Boolean,
    completion: Continuation<Any?>?,
    kind: Int
) : SuspendLambdaBase(2, completion), (Any?, Any?) -> Any? {
    /**
     * Resume point of invokeSuspend: 0 on a fresh instance, 1 once the step that may suspend has
     * been started.
     */
    @JvmField var label: Int = 0
    @JvmField val kind: Int = kind
    @JvmField val target: Any? = target
    @JvmField val flag: Boolean = flag

    override fun invoke(value: Any?, completion: Any?): Any? {
        val scope = value as CoroutineScope?
        val continuation = completion as Continuation<Any?>?
        return (create(continuation, scope) as ClipboardCopier).invokeSuspend(Unit)
    }

    /**
     * The value argument is ignored; a target of the wrong type fails here with a
     * ClassCastException rather than later in invokeSuspend.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> = when (kind) {
        // Kind 0 expects a BackupViewModel as target; kind 1 expects a SelectionManager.
        0 -> ClipboardCopier(target as BackupViewModel?, flag, completion, 0)
        else -> ClipboardCopier(target as SelectionManager?, flag, completion, 1)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val done = Unit
        val suspended = COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val settings = (target as BackupViewModel).settings
                        label = 1
                        // Setting the label before the call means a suspended setEnabled resumes
                        // into branch 1 instead of writing the flag a second time.
                        if (settings.setEnabled(flag, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                return done
            }
            else -> {
                val manager = target as SelectionManager
                var selected: AnnotatedText? = null
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        // A collapsed selection, with start equal to end, skips both the copy and
                        // the collapse, so selected stays null.
                        if (!RangeUtils.isCollapsed(manager.currentValue().selection)) {
                            // The text is taken before the collapse below, while the selection
                            // still spans it.
                            selected = ScopeTextUtils.selectedText(manager.currentValue())
                            if (flag) {
                                val end = maxOf(RangeUtils.start(manager.currentValue().selection), RangeUtils.end(manager.currentValue().selection))
                                // Collapses to the later end; for example, a selection from 3 to 7,
                                // or from 7 to 3, becomes 7 to 7, with the text unchanged.
                                val value = SelectionManager.buildValue(manager.currentValue().text, RangeFlowUtils.textRange(end, end))
                                manager.valueListener.onChange(value)
                                // The selection handles are hidden only after the new value has
                                // reached the listener.
                                manager.setHandleState(HandleState.None)
                            }
                        }
                        if (selected != null) {
                            val clipboard = manager.clipboard
                            // With no clipboard the copy is skipped, but a collapse already
                            // applied above is kept.
                            if (clipboard != null) {
                                val entry = ClipUtils.toClipEntry(selected)
                                // The clip goes straight to the platform ClipboardManager through
                                // the owner; this call is not a suspension point, so the branch
                                // still returns Unit.
                                label = 1
                                (clipboard as AndroidClipboard).owner.getClipboardManager().setPrimaryClip(entry.clipData)
                            }
                        }
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                return done
            }
        }
    }
}

// Stand-in for Compose's geometry packing helper and the
// serialization descriptor helper: one class whose callers use members of both.
@file:JvmName("LayoutRules")
package unnamed

/** Packs two floats into one long: a's bits high, b's bits low. */
fun packFloats(a: Float, b: Float): Long = (a.toRawBits().toLong() shl 32) or (b.toRawBits().toLong() and 0xFFFFFFFFL)

/** An inline descriptor called name around a primitive serializer, as kotlin.UByte is around Byte. */
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
fun inlineDescriptor(serializer: kotlinx.serialization.KSerializer<*>, name: String) =
    InlineDescriptor(kotlinx.serialization.internal.InlinePrimitiveDescriptor(name, serializer))

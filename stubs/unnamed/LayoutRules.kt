// Stand-in for Compose's geometry packing helper.
@file:JvmName("LayoutRules")
package unnamed

/** Packs two floats into one long: a's bits high, b's bits low. */
fun packFloats(a: Float, b: Float): Long = (a.toRawBits().toLong() shl 32) or (b.toRawBits().toLong() and 0xFFFFFFFFL)

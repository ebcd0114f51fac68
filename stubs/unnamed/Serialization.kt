// Stand-in for kotlin.UByte, which Java code can neither box nor unbox.
package unnamed

data class UnsignedByte(@JvmField val value: Byte)

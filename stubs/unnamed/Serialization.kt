// Stand-in names for kotlinx.serialization: thin wrappers that hand on to the real library.
package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.internal.b

class JsonCodec(@JvmField val json: Json) {
    fun <T> decode(deserializer: DeserializationStrategy<T>, text: String): T = json.decodeFromString(deserializer, text)
    fun <T> encode(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    companion object {
        @JvmField val DEFAULT = JsonCodec(Json { ignoreUnknownKeys = true })
    }
}

@OptIn(SealedSerializationApi::class)
interface DescriptorType : SerialDescriptor

// Equal to the descriptor it wraps, so the JSON format treats e.g. kotlin.UByte as unsigned.
@OptIn(SealedSerializationApi::class)
class InlineDescriptor(private val base: SerialDescriptor) : DescriptorType, SerialDescriptor by base {
    override fun equals(other: Any?) = base == (if (other is InlineDescriptor) other.base else other)
    override fun hashCode() = base.hashCode()
}

class ValueDecoder(decoder: Decoder) : Decoder by decoder

// A serializer written against ValueDecoder and b; the real Decoder/Encoder are wrapped.
interface ValueSerializer : KSerializer<Any?> {
    override val descriptor: DescriptorType
    fun deserialize(decoder: ValueDecoder): Any?
    fun serialize(b: b, o: Any?)
    override fun deserialize(decoder: Decoder): Any? = deserialize(ValueDecoder(decoder))
    override fun serialize(encoder: Encoder, value: Any?) = serialize(b(encoder), value)
}

object ByteCodec : KSerializer<Byte> by Byte.serializer()

data class UnsignedByte(@JvmField val value: Byte)

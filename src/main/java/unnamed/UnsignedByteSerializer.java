/*
 * kotlinx.serialization serializer for UnsignedByte: it describes the type as an inline primitive
 * named kotlin.UByte, backed by the Byte serializer, and encodes the wrapped byte as is.
 */
package unnamed;

import kotlin.jvm.internal.ByteCompanionObject;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.InlineClassDescriptorKt;

public final class UnsignedByteSerializer implements KSerializer
{
    public static final UnsignedByteSerializer INSTANCE;
    public static final SerialDescriptor descriptor;
    
    static {
        INSTANCE = new UnsignedByteSerializer();
        descriptor = InlineClassDescriptorKt.InlinePrimitiveDescriptor("kotlin.UByte", BuiltinSerializersKt.serializer(ByteCompanionObject.INSTANCE));
    }
    
    @Override
    public final Object deserialize(final Decoder decoder) {
        // Reads through an inline decoder for the same descriptor, mirroring serialize, so the
        // byte makes the round trip unchanged.
        return new UnsignedByte(decoder.decodeInline(UnsignedByteSerializer.descriptor).decodeByte());
    }
    
    @Override
    public final void serialize(final Encoder encoder, final Object o) {
        // The stored byte is written bit for bit; no widening or sign conversion happens here.
        final byte value = ((UnsignedByte)o).value;
        encoder.encodeInline(UnsignedByteSerializer.descriptor).encodeByte(value);
    }
    
    @Override
    public final SerialDescriptor getDescriptor() {
        return UnsignedByteSerializer.descriptor;
    }
}

package unnamed;

public final class UnsignedByteSerializer implements ValueSerializer
{
    public static final UnsignedByteSerializer INSTANCE;
    public static final InlineDescriptor descriptor;
    
    static {
        INSTANCE = new UnsignedByteSerializer();
        // Encoded inline as a plain byte under the name kotlin.UByte.
        descriptor = LayoutRules.inlineDescriptor(ByteCodec.INSTANCE, "kotlin.UByte");
    }
    
    @Override
    public final Object deserialize(final ValueDecoder decoder) {
        // The raw byte passes through unchanged in both directions, with no range conversion here.
        return new UnsignedByte(decoder.decodeInline(UnsignedByteSerializer.descriptor).decodeByte());
    }
    
    @Override
    public final void serialize(final kotlinx.serialization.json.internal.b b, final Object o) {
        final byte value = ((UnsignedByte)o).value;
        b.h(UnsignedByteSerializer.descriptor).c(value);
    }
    
    @Override
    public final DescriptorType getDescriptor() {
        return UnsignedByteSerializer.descriptor;
    }
}

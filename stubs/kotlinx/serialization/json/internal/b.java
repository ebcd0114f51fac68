// Stand-in for the encoder that UnsignedByteSerializer names: hands on to a kotlinx.serialization Encoder.
package kotlinx.serialization.json.internal;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public final class b {
    private final Encoder encoder;

    public b(Encoder encoder) { this.encoder = encoder; }

    public b h(SerialDescriptor descriptor) { return new b(encoder.encodeInline(descriptor)); }

    public void c(byte value) { encoder.encodeByte(value); }
}

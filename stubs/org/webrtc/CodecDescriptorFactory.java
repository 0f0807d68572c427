// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

import org.webrtc.codecs.CodecDescriptor;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hardware codecs allowed, encoders by codec type and decoders; devices whose codecs are not
 * known register them.
 */
public final class CodecDescriptorFactory {

    private static final EnumMap<VideoCodecType, Descriptors> ENCODERS = new EnumMap<>(VideoCodecType.class);
    private static final Descriptors DECODERS = new Descriptors();

    private CodecDescriptorFactory() {
    }

    public static synchronized Descriptors getEncoders(VideoCodecType type) {
        Descriptors descriptors = ENCODERS.get(type);
        if (null == descriptors) {
            descriptors = new Descriptors();
            ENCODERS.put(type, descriptors);
        }
        return descriptors;
    }

    public static Descriptors getDecoders() {
        return DECODERS;
    }

    public static class Descriptors {
        private final List<CodecDescriptor> descriptors = new CopyOnWriteArrayList<>();

        public void register(CodecDescriptor descriptor) {
            if (!descriptors.contains(descriptor)) descriptors.add(descriptor);
        }
    }
}

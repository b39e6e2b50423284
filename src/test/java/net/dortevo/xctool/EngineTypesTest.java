package net.dortevo.xctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

/** The engine's value types as the app keeps and passes them on. */
public class EngineTypesTest {
    @Test
    public void codecsSerializeWithTheirExtensions() throws Exception {
        XCCodecAudio audio = new XCCodecAudio(new XCCodec(), new XCCodecAudioExtension(2L, 1L, new XCAudioDimension(), new XCAudioDimension()),
                new XCCodecAudioExtension());
        XCCodecVideo video = new XCCodecVideo(new XCCodec(), new XCCodecVideoExtension(3L, 1L, new XCVideoResolution(), new XCVideoResolution(1280, 720, 30, 1)),
                new XCCodecVideoExtension(), new XCSize());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new XCCodecMedia(audio, video));

        XCCodecMedia copy = (XCCodecMedia) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(2L, copy.getAudioCodec().getProfiles());
        assertEquals(3L, copy.getVideoCodec().getProfiles());
        assertEquals(1280, copy.getVideoCodec().getMaximumResolution().size.width);
    }

    @Test
    public void numberPastAShortIdIsNull() {
        XCXID id = new XCXID().setFromString("stream.0001");
        assertEquals(Long.valueOf(1), id.extractNumber(7, 4));
        assertNull(id.extractNumber(7, 8));
    }
}

package br.com.melvemex.shoutcast;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShoutcastDataSourceTest {

    private final List<Metadata> received = new ArrayList<>();
    private String icyMetaDataAsked;

    /** Reads the whole stream through the data source, the server's bytes arriving one at a time. */
    private String play(final String icyMetaInt, final byte[] stream) throws IOException {
        OkHttpClient server = new OkHttpClient.Builder().addInterceptor(chain -> {
            icyMetaDataAsked = chain.request().header("Icy-MetaData");
            Source oneByteAReadSource = new Source() {
                int next;

                @Override
                public long read(Buffer sink, long byteCount) {
                    if (next == stream.length) {
                        return -1;
                    }
                    sink.writeByte(stream[next++]);
                    return 1;
                }

                @Override
                public Timeout timeout() {
                    return Timeout.NONE;
                }

                @Override
                public void close() { }
            };
            Response.Builder response = new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_0)
                    .code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("audio/mpeg"), -1, Okio.buffer(oneByteAReadSource)));
            return icyMetaInt == null ? response.build() : response.header("icy-metaint", icyMetaInt).build();
        }).build();

        DataSource source = new ShoutcastDataSourceFactory(server, "Radio/1.0", new DefaultBandwidthMeter(),
                received::add).createDataSource();
        source.open(new DataSpec(Uri.parse("http://stream.example:7662/stream/1/")));
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        for (int read; (read = source.read(buffer, 0, buffer.length)) != -1; ) {
            audio.write(buffer, 0, read);
        }
        source.close();
        return audio.toString("ISO-8859-1");
    }

    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] bytes = part instanceof String ? ((String) part).getBytes() : (byte[]) part;
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    @Test
    public void metadataBlocksLeaveTheAudioAndReachTheListenerEvenSplitAcrossReads() throws IOException {
        String text = "StreamTitle='Hino 1';StreamUrl='http://r.example';";
        byte[] block = new byte[1 + 4 * 16];
        block[0] = 4;
        System.arraycopy(text.getBytes(), 0, block, 1, text.length());

        assertEquals("abcdefghij", play("4", bytes("abcd", block, "efgh", new byte[] {0}, "ij")));
        assertEquals("1", icyMetaDataAsked);
        assertEquals(1, received.size());
        assertEquals("Hino 1", received.get(0).getStreamTitle());
        assertEquals("http://r.example", received.get(0).getStreamUrl());
        assertEquals(text, received.get(0).getRawMetaData());
    }

    @Test
    public void aStreamWithoutIcyMetaIntPassesThroughAsItComes() throws IOException {
        assertEquals("abcd\u0001StreamTitle='x';", play(null, bytes("abcd", new byte[] {1}, "StreamTitle='x';")));
        assertTrue(received.isEmpty());
    }
}

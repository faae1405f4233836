package br.com.melvemex.shoutcast;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a Shoutcast stream over HTTP with "Icy-MetaData: 1". When the server answers with an
 * icy-metaint header, a metadata block follows every icy-metaint audio bytes: one length byte L,
 * then L * 16 bytes of text such as "StreamTitle='...';StreamUrl='...';" padded with zeros (L = 0
 * when nothing changed). The blocks are taken out of what read returns and parsed for the
 * listener. A stream without icy-metaint passes through as it comes.
 */
class ShoutcastDataSource implements DataSource, MetadataListener {

    private static final Pattern FIELD = Pattern.compile("(\\w+)='(.*?)';");

    private final OkHttpClient client;
    private final String userAgent;
    private final ShoutcastMetadataListener listener;

    private Uri uri;
    private Response response;
    private DataInputStream stream;
    private int metaInt;
    private int audioBytesLeft;

    ShoutcastDataSource(OkHttpClient client, String userAgent, ShoutcastMetadataListener listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        Request request = new Request.Builder()
                .url(uri.toString())
                .header("Icy-MetaData", "1")
                .header("User-Agent", userAgent)
                .build();
        response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            close();
            throw new IOException("HTTP " + code + " from " + uri);
        }
        stream = new DataInputStream(response.body().byteStream());
        String icyMetaInt = response.header("icy-metaint");
        metaInt = icyMetaInt != null ? Integer.parseInt(icyMetaInt.trim()) : 0;
        audioBytesLeft = metaInt;
        return response.body().contentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (metaInt == 0) {
            return stream.read(buffer, offset, readLength);
        }
        if (audioBytesLeft == 0) {
            int length = stream.read();
            if (length == -1) {
                return -1;
            }
            byte[] block = new byte[length * 16];
            stream.readFully(block);
            if (length > 0) {
                parseMetadata(new String(block, StandardCharsets.UTF_8));
            }
            audioBytesLeft = metaInt;
        }
        int read = stream.read(buffer, offset, Math.min(readLength, audioBytesLeft));
        if (read > 0) {
            audioBytesLeft -= read;
        }
        return read;
    }

    private void parseMetadata(String block) {
        String raw = block.replaceAll("\u0000+$", "");
        String streamTitle = null;
        String streamUrl = null;
        Matcher field = FIELD.matcher(raw);
        while (field.find()) {
            if (field.group(1).equals("StreamTitle")) {
                streamTitle = field.group(2);
            } else if (field.group(1).equals("StreamUrl")) {
                streamUrl = field.group(2);
            }
        }
        onMetadataReceived(raw, streamTitle, streamUrl);
    }

    @Override
    public void onMetadataReceived(String rawMetaData, String streamTitle, String streamUrl) {
        listener.onMetadataReceived(new Metadata(rawMetaData, streamTitle, streamUrl));
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        Response open = response;
        response = null;
        if (open != null) {
            open.close();
        }
    }
}

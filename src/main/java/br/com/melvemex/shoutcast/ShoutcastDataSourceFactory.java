package br.com.melvemex.shoutcast;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import okhttp3.OkHttpClient;

/**
 * Makes the data sources the player reads a Shoutcast stream through: each asks the server for
 * in-stream metadata, hands the player only the audio bytes and reports every metadata block to
 * the listener.
 */
public class ShoutcastDataSourceFactory implements DataSource.Factory {

    private final OkHttpClient client;
    private final String userAgent;
    private final ShoutcastMetadataListener listener;

    /** The bandwidth meter is taken for the player's API; the stream is read as it comes. */
    public ShoutcastDataSourceFactory(OkHttpClient client, String userAgent,
                                      DefaultBandwidthMeter bandwidthMeter,
                                      ShoutcastMetadataListener listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new ShoutcastDataSource(client, userAgent, listener);
    }
}

package br.com.melvemex.shoutcast;

/**
 * One in-stream metadata block of a Shoutcast stream: its raw text and the StreamTitle and
 * StreamUrl it holds (null when the block has no such field).
 */
public class Metadata {

    private final String rawMetaData;
    private final String streamTitle;
    private final String streamUrl;

    public Metadata(String rawMetaData, String streamTitle, String streamUrl) {
        this.rawMetaData = rawMetaData;
        this.streamTitle = streamTitle;
        this.streamUrl = streamUrl;
    }

    public String getRawMetaData() {
        return rawMetaData;
    }

    public String getStreamTitle() {
        return streamTitle;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}

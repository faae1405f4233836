// The three stub servers on the ports the app's URLs name (the host names point at this machine
// through stubs/data/hosts, given to the JVM as jdk.net.hosts.file), as a JUnit rule: up before
// each test, down after it. Binding ports 80 and 443 needs root, as the run has here.
package stubserver;

import org.junit.rules.ExternalResource;

import java.io.IOException;

public class StubServers extends ExternalResource {

    private final byte[] audio;
    private final int metaInt;
    public MinistryWebservice webservice;
    public YoutubeSearch youtube;
    public ShoutcastServer shoutcast;

    /** audio: what the stream plays, over and over; metaInt 0: a stream without metadata. */
    public StubServers(byte[] audio, int metaInt) {
        this.audio = audio;
        this.metaInt = metaInt;
    }

    @Override
    public void before() throws IOException {
        webservice = new MinistryWebservice(80);
        youtube = new YoutubeSearch(443);
        shoutcast = new ShoutcastServer(7662, audio, metaInt);
    }

    @Override
    public void after() {
        webservice.stop();
        youtube.stop();
        try {
            shoutcast.stop();
        } catch (IOException ignored) {
        }
    }
}

/*
 * Public callback contract receiving stream metadata as one object.
 */
package br.com.melvemex.shoutcast;

public interface ShoutcastMetadataListener  {
    void onMetadataReceived(Metadata meta);
}

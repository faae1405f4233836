/*
 * Callback contract receiving raw stream metadata with title and URL.
 */
package br.com.melvemex.shoutcast;

interface MetadataListener {
    void onMetadataReceived(String rawMetaData, String streamTitle, String streamUrl);
}

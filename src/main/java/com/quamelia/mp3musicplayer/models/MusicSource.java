/*
 * Describes one site to search, deriving its search and paging URL templates from the base URL in
 * the constructor. The nested enum holds the single configured source.
 */
package com.quamelia.mp3musicplayer.models;

public class MusicSource {
    public int id;
    public String sourceName;
    public String baseUrl;
    public String searchUrl;
    public String pageUrl;
    public String domain;

    public MusicSource( int id, String baseUrl,String sourceName,String domain) {
        this.id = id;
        this.baseUrl = baseUrl;
        this.sourceName = sourceName;
        this.domain = domain;
        this.searchUrl = baseUrl + "/search/s/f/{q}/";
        this.pageUrl = searchUrl + "page/{p}/";
    }
    public enum MusicSourceKind {
        MP3PN( new MusicSource(1,"http://mp3pn.biz" ,"Source 1","mp3pn.biz"));
        private MusicSource source;

        MusicSourceKind( MusicSource source)
        {
            this.source = source;
        }

        public MusicSource getSource()
        {
            return source;
        }
    }
}

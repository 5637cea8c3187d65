/*
 * Serializable tree that mirrors a YouTube JSON feed, with field names such as $t and media$group
 * kept as they appear in the JSON keys. The nested classes are inner, not static, so each instance
 * holds a reference to its enclosing object. The adapter reads feed.entry, each entry's title and
 * id text, and the first items of the media lists.
 */
package com.talvavia.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YouTubeResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String version;

    public Feed feed;

    public class Feed implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Starts as an empty list, so a feed without entries can still be iterated.
         */
        public List<Entry> entry = new ArrayList<>();
    }

    public class Entry implements Serializable {
        private static final long serialVersionUID = 1L;

        public Title title;
        public Id id;

        public class Title implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * The title's text value.
             */
            public String $t;
        }

        public class Id implements Serializable {
            private static final long serialVersionUID = 1L;

            public String $t;
        }

        public MediaGroup media$group;

        public class MediaGroup implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * These lists start as null, and the adapter checks them for null and empty before
             * use.
             */
            public List<MediaContent> media$content;
            public List<MediaThumbnail> media$thumbnail;

            public class MediaThumbnail implements Serializable {
                private static final long serialVersionUID = 1L;

                public String url;
                public int height;
                public int width;
            }

            public class MediaContent implements Serializable {
                private static final long serialVersionUID = 1L;

                public String url;
                /**
                 * The adapter reads this as a number of seconds.
                 */
                public int duration;
                public String type;
            }
        }
    }

}

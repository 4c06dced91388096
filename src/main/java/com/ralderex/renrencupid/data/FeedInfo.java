package com.ralderex.renrencupid.data;

/**
 * Base of the feed entries (FeedInfoComment, FeedInfoImpression).
 */
public class FeedInfo {
}

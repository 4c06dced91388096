package com.ralderex.renrencupid.data;

/**
 * One reply in the reply list of a FeedInfoComment.
 */
public class ReplyInfo {
}

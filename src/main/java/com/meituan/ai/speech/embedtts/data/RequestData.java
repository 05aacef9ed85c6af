package com.meituan.ai.speech.embedtts.data;

/**
 * What happened in one synthesis request of a text; a DataFetcherTask collects them to hand to
 * the cache when its text is complete.
 */
public class RequestData {
}

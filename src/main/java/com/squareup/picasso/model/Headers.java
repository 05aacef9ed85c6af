package com.squareup.picasso.model;

import java.util.Map;

/** Request headers sent with an image request. */
public interface Headers {

    Map<String, String> getHeaders();
}

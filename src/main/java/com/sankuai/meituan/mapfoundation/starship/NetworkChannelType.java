package com.sankuai.meituan.mapfoundation.starship;

/** The channel a starship sends through. */
public enum NetworkChannelType {
    OKHTTP,
    SHARK,
    MQUIC
}

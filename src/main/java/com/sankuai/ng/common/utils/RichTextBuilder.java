package com.sankuai.ng.common.utils;

public class RichTextBuilder {
}

package com.sankuai.ng.common.utils.tag;

public class TextStyle {
}

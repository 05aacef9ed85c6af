package com.sankuai.zcm.posprinter.util;

public class JsonUtil {
}

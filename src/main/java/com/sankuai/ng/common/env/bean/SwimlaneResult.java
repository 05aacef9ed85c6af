package com.sankuai.ng.common.env.bean;

public class SwimlaneResult {
}

package com.sankuai.ng.commonutils;

public class Base64 {
}

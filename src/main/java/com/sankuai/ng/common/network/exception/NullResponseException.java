package com.sankuai.ng.common.network.exception;

public class NullResponseException {
}

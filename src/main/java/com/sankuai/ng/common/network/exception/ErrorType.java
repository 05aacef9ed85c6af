package com.sankuai.ng.common.network.exception;

public enum ErrorType {
}

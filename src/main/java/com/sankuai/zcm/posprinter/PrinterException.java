/*
 * Wraps a printer error code and message; getCode maps the code through PrinterStatusWrapper for
 * compatibility, while getNewCode returns the raw code.
 */
package com.sankuai.zcm.posprinter;

import com.sankuai.zcm.posprinter.constant.PrinterStatusWrapper;

/**
 * 打印异常
 */
public class PrinterException extends Exception {

	private int code;
	private String message;
	
	public PrinterException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return PrinterStatusWrapper.getCompatibleCode(code);
	}

	public int getNewCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

}

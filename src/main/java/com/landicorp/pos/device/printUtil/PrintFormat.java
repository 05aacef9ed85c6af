package com.landicorp.pos.device.printUtil;

public class PrintFormat {
}

package com.landicorp.pos.device.service;

public interface AidlPrint {
}

package com.sankuai.zcm.posprinter.qrcode;

public class QRCodeEncoder {
}

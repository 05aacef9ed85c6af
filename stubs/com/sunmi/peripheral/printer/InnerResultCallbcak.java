// Stand-in for the Sunmi printer SDK's com.sunmi.peripheral.printer.InnerResultCallbcak (the SDK's own spelling).
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallbcak implements ICallback {
}

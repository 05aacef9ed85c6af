/*
 * Plain record of public String fields for device identification plus a printer type and paper
 * width, with no behavior.
 */
package com.dianping.znct.holy.printer.core.model;

public class PrinterAutoDetect {

    public String product;

    public String brand;

    public String device;

    public String model;

    public String manufacturer;

    public String printerType;

    public String paperWidth;

}

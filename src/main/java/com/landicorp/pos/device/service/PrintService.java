/*
 * Exposes the device printer to other processes as a bound service. Clients get the AidlPrint stub
 * from onBind, call open, queue text, QR codes, images or paper feeds, then call start and close.
 * open logs in to the device service and close logs out. A static isPrinting flag makes open
 * refuse a second session until close clears it. Images are first converted into a 1-bit BMP file
 * on shared storage, and the printer reads that file. Client callbacks are kept in a
 * RemoteCallbackList that is handed to the printer device when the service is created.
 */
package com.landicorp.pos.device.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.ReqeustException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.pos.device.printUtil.PrinterDevice;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PrintService extends Service {
	private final static String TAG = "PrintService";

	private PrinterDevice printer;
	private RemoteCallbackList<IPrintCallback> mCallbacks = new RemoteCallbackList<IPrintCallback>();
	/**
	 * Static, so every instance in the process shares it; open sets it and only close clears it.
	 */
	private static boolean isPrinting = false;
	
	private AidlPrint.Stub stub = new AidlPrint.Stub() {
		/**
		 * 打印文本
		 * 
		 * @param nFormat 字符格式
		 * @param offset 左偏移
		 * @param alignStyle 位置对齐方式
		 * @param strText 待打印文字
		 */
		public void printText(int nFormat, int offset, int alignStyle, String strText) {
			// Content is dropped without any signal when the printer reports a status other than
			// ERROR_NONE.
			if(printer.getPrinterStatus() == Printer.ERROR_NONE) {
				System.out.println("printText[" + strText + "]");
				printer.setPrintFormat(offset, alignStyle);
				printer.printText(strText, nFormat);
			}
		}

		/**
		 * 打印二维码
		 */
		public void printQrcode(int align, int size, String content) {
			if(printer.getPrinterStatus() == Printer.ERROR_NONE) {
				System.out.println("printQrcode[" + content + "]");
				printer.printQrcode(align, size, content);
			}
		}

		/**
		 * 打印图片
		 * 
		 * @param align 打印图片位置
		 * @param bitmap 位图数据
		 */
		public void printImage(int align, Bitmap bitmap) {
			// Only bitmaps at most 383 pixels wide, with a height divisible by 8, are accepted;
			// any other bitmap returns without printing.
			if ((bitmap == null) || (bitmap.getWidth() > 383) || (bitmap.getHeight() % 8 != 0)) {
				return;
			}
			// Conversion runs before the status check, so the file at this fixed path is rewritten
			// even when nothing is printed.
			convert1BitBmp(bitmap, "/storage/emulated/0/test2.bmp");
			
			if(printer.getPrinterStatus() == Printer.ERROR_NONE) {
				printer.printImage(align, "/storage/emulated/0/test2.bmp");
			}
		}

		/**
		 * 走纸
		 * 
		 * @param lineNum 走纸行数
		 */
		public void feedLine(int lineNum) {
			System.out.println("feedLine[" + lineNum + "]");
			printer.feedLine(lineNum);
		}

		/**
		 * 打开打印机，打印中时返回247
		 */
		public int open() throws RemoteException {
			// 247 means a session is already open, whichever client opened it; the flag stays set
			// until close runs.
			if (isPrinting) {
				return 247;
			}
            isPrinting = true;
            // printer.open runs as soon as the first login attempt returns; a ReqeustException
            // only schedules a later retry.
            bindDeviceService();
            printer.open();
            return 0;
		}

		/**
		 * 启动打印
		 */
		public void start() {
			printer.start();
		}

		/**
		 * 关闭打印机
		 */
		public void close() throws RemoteException {
			printer.close();
            unbindDeviceService();
            isPrinting = false;
		}
		
		/**
		 * 绑定服务
		 */
		private void bindDeviceService(){
	        try {
	            //连接设备服务
	            DeviceService.login(PrintService.this);
	        } catch (ServiceOccupiedException e) {
	            e.printStackTrace();
	        } catch (ReloginException e) {
	            e.printStackTrace();
	        } catch (UnsupportMultiProcess e) {
	            e.printStackTrace();
	        } catch (ReqeustException e) {
	            e.printStackTrace();
	            // 绑定被拒绝时延时重试
	            Handler handler=new Handler(getMainLooper());
	            // Retries on the main thread after 100 ms and keeps retrying while login throws
	            // ReqeustException; the other exceptions are only logged.
	            handler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                    bindDeviceService();
	                }
	            },100);
	        }
	    }

	    /**
	     * 解除绑定服务
	     */
	    private void unbindDeviceService() {
	        DeviceService.logout();
	    }
	    
		// All these writers emit the low byte first, as BMP header fields require; for example,
		// writeWord(0x4D42) writes 0x42 then 0x4D, the "BM" signature.
		private void writeByte(OutputStream out, int value) throws IOException {
			byte[] bTemp = new byte[1];
			bTemp[0] = (byte) (value & 0xff);
			out.write(bTemp);
		}

		private void writeWord(OutputStream out, int value) throws IOException {
			byte[] bTemp = new byte[2];
			bTemp[0] = (byte) (value & 0xff);
			bTemp[1] = (byte) ((value >> 8) & 0xff);
			out.write(bTemp);
		}

		private void writeDword(OutputStream out, long value) throws IOException {
			byte[] bTemp = new byte[4];
			bTemp[0] = (byte) (value & 0xff);
			bTemp[1] = (byte) ((value >> 8) & 0xff);
			bTemp[2] = (byte) ((value >> 16) & 0xff);
			bTemp[3] = (byte) ((value >> 24) & 0xff);
			out.write(bTemp);
		}

		private void writeLong(OutputStream out, long value) throws IOException {
			byte[] bTemp = new byte[4];
			bTemp[0] = (byte) (value & 0xff);
			bTemp[1] = (byte) ((value >> 8) & 0xff);
			bTemp[2] = (byte) ((value >> 16) & 0xff);
			bTemp[3] = (byte) ((value >> 24) & 0xff);
			out.write(bTemp);
		}
		
		private int getPixel(Bitmap bmp, int x, int y) {
			if (x < bmp.getWidth() && y < bmp.getHeight()) {
				int sv = bmp.getPixel(x, y);
				// Averages the three channels and divides by 200, giving 1 (the white palette
				// entry) for averages from 200 to 255 and 0 (black) below that; for example, gray
				// 180 gives 0. Coordinates past the edge return 1, so padding prints white.
				return (Color.blue(sv) + Color.green(sv) + Color.red(sv)) / 3 / 200;
			} else {
				return 0x1;
			}
		}
		
		private ByteArrayOutputStream convert1BitBmp(Bitmap bmp, String path) {
			ByteArrayOutputStream s = null;
			int w_remain = 0;
			int w_fact = 0;

			/*
			 * 图像的宽度在windows规范中要求是32bit的整数倍
			 */
			if (bmp == null)
				throw new IllegalArgumentException();
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			w_remain = width % 32;
			// Rounds the row width up to a multiple of 32 bits; for example, width 100 leaves
			// remainder 4, so w_fact is 128 and each row takes 16 bytes.
			w_fact = width + (w_remain > 0 ? 32 - w_remain : 0);

			/*
			 * 1BPP的图像大小为实际宽度乘以高度的1/8
			 */
			int bitmap_size = w_fact * height / 8;
			
			try {
				FileOutputStream out = new FileOutputStream(path);

				writeWord(out, 0x4D42); // 2字节：bm
				// 62 is the 14-byte file header plus the 40-byte info header plus two 4-byte
				// palette entries.
				writeDword(out, 62 + bitmap_size); // 4字节：图像文件的大小，单位为字节。
															// 包含图像头和图像数据。
				writeWord(out, 0); // 2字节：保留字
				writeWord(out, 0); // 2字节：保留字
				writeDword(out, 62); // 4字节：文件头和信息头之后到图像数据位置的偏移量，单位为字节。
				writeDword(out, 40L); // 4字节：该信息头的长度，单位为字节。该值为40。
				writeLong(out, width); // 4字节：图像的宽度，单位为像素。如果是有符号数，
											// 正数表示正向图像（即视点处于图像的左下角），
											// 负数表示逆向图像（即视点处于图像的左上角）。
				writeLong(out, height); // 4字节：图像的高度，单位为像素。正数表示正向图像，
											// 负数表示逆向图像。
				writeWord(out, 1); // 2字节：图像的位面数。用于BMP文件时，该值为1。
				writeWord(out, 1); // 2字节：图像的颜色位数。用于BMP文件时，只能为1、4、8、16、24或32其中之一。
				writeDword(out, 0); // 4字节：图像的压缩类型。该值只可能为BI_RGB（值为0）或者--
										// BI_BITFIELDS（值为1） BI_RGB表示不压缩
				writeDword(out, bitmap_size); // 4字节：图像的大小。不需要压缩的，可以设为0。
				writeLong(out, 0); // 4字节：水平分辨率，单位为像素/米。有符号数。
				writeLong(out, 0); // 4字节：垂直分辨率，单位为像素/米。有符号数。
				writeDword(out, 0); // 4字节：本图像所使用的颜色索引数目。
				writeDword(out, 2L); // 4字节：重要颜色索引数目。如果为0，表示都重要。

				/*
				 * 颜色顺序和标准的顺序相反。为BGR，最后一个忽略
				 */
				writeByte(out, 0);
				writeByte(out, 0);
				writeByte(out, 0);
				writeByte(out, 0);

				// Palette entry 1 is white; the four zero bytes above make entry 0 black.
				writeByte(out, 0xff);
				writeByte(out, 0xff);
				writeByte(out, 0xff);
				writeByte(out, 0);
				
				byte[] aiData = new byte[bitmap_size];

				for (int i = 0, z = 0; z < height; z++) {
					// With a positive height, BMP stores rows bottom-up, so source row z goes to
					// stored row height-1-z; with height 8, row 0 lands in the last stored row.
					i = (height - 1 - z) * w_fact / 8;
					for (int v = 0; v < width;) {
						// The array index, including v/8, is evaluated before the eight
						// increments, so each pass fills the byte for the current group of eight
						// pixels, leftmost pixel in the high bit.
						aiData[i + v / 8] =
								(byte) (getPixel(bmp, v++, z) << 7 | getPixel(bmp, v++, z) << 6
										| getPixel(bmp, v++, z) << 5
										| getPixel(bmp, v++, z) << 4
										| getPixel(bmp, v++, z) << 3
										| getPixel(bmp, v++, z) << 2
										| getPixel(bmp, v++, z) << 1 | getPixel(bmp, v++, z));
					}
				}

				out.write(aiData);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The BMP is delivered only through the file; the value returned is null.
			return s;
		}
		
		/**
		 * 获取打印机状态
		 */
		public int getPrinterStatus() throws RemoteException {
			return printer.getPrinterStatus();
		}
		
		/**
		 * 注册打印状态监听器
		 */
		public void registerCallback(IPrintCallback cb) throws RemoteException {
			// A null callback is ignored rather than passed to RemoteCallbackList.
			if(cb != null) {
				mCallbacks.register(cb);
			}
		}
		/**
		 * 解除注册打印状态监听器
		 */
		public void unregisterCallback(IPrintCallback cb) throws RemoteException {
			if(cb != null) {
				mCallbacks.unregister(cb);
			}
		}

	};

    // 服务创建的时候回调
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate...");
		// Every stub method uses this printer, so they rely on onCreate, which Android runs before
		// onBind; the callback list is passed in with it.
		printer = PrinterDevice.getInstance(mCallbacks);
	}

	/**
	 * 服务绑定后调用此回调方法，返回打印接口
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		Log.d(TAG, "onBind...");
		// Every binding client receives this same stub instance.
		return stub;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind...");
		return super.onUnbind(intent);
	}
}

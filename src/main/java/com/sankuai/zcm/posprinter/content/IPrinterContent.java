package com.sankuai.zcm.posprinter.content;

/**
 * projectName：projectname
 * package：com.sankuai.zcm.posprinter.content
 * className：IPrinterContent
 * description：方便外部使用的包装类，所有打印内容必须实现本接口(由于IPrinter接口会接受所有内容，
 *      对于错误的传入无法校验，使用中可能出现的错误导致以后很难去跟踪，所以如果封装一层，在编译阶段就可以捕获一些错误，提前修复）<br>
 * <P>
 */
public interface IPrinterContent {

}

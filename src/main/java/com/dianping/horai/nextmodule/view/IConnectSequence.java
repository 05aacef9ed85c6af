/*
 * Declares the two no-argument callbacks gotoInput and backToConnect for an implementer to
 * provide.
 */
package com.dianping.horai.nextmodule.view;

public interface IConnectSequence {
    void gotoInput();
    void backToConnect();
}

// Stand-in for the Titans web-container library (com.dianping.titans.js): the channel a JS bridge call answers through.
package com.dianping.titans.js;

public interface IJSHandlerDelegate<T> {
}

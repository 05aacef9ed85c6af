// Stand-in for the Titans model library (com.dianping.titansmodel): the result of a JS bridge call.
package com.dianping.titansmodel;

public class TTUserInfo {
}

// Stand-in for the Titans model library (com.dianping.titansmodel.apimodel): the parameters of a JS bridge call.
package com.dianping.titansmodel.apimodel;

public class PlayVoiceTitans {
}

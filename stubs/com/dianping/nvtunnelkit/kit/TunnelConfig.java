// Stand-in for the Dianping tunnel kit (com.dianping.nvtunnelkit.kit): settings of a tunnel.
package com.dianping.nvtunnelkit.kit;

public class TunnelConfig {
}
